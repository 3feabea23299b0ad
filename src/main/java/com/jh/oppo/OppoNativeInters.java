/*
 * Loads one native ad through the mobad native-advance SDK, downloads its main image (or its icon
 * when there is none) with Volley, and builds a dimmed overlay that shows the picture, title,
 * description, install image and a configurable close button. startRequestAd checks the
 * configuration and permission, then initialises the SDK and starts the load on the UI thread. The
 * result arrives in loadListener, which fetches the bitmap; initView then builds the views and
 * binds them to the ad data. The isRequestSuccess flag is shared by these steps: it turns true
 * only after the view exists, gates isLoaded and startShowAd, and is cleared again by closeAd,
 * onFinishClearCache and each new request. Every asynchronous callback first checks isTimeOut and
 * whether the activity is finishing, and drops the result if either holds.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;
import com.pdargon.game.R;
import com.pdragon.common.BaseActivityHelper;
import com.pdragon.common.UserApp;
import com.pdragon.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the request, show, timeout, loaded-check and cache-clearing hooks of
 * BaseInterstitialAd, reporting each outcome through the base class's notify methods.
 */
public class OppoNativeInters extends BaseInterstitialAd {

    private RelativeLayout intersRootView = null;
    private RelativeLayout imageLayout;

    private ImageView picView = null;
    /**
     * Turns true only after the bitmap has arrived and initView has built the overlay, so a true
     * value implies intersRootView exists; onAdFailed also uses it to ignore late failures.
     */
    private boolean isRequestSuccess = false;
    /**
     * Holds the first item of the loaded list; initView reads its title and description and binds
     * the views to it.
     */
    private INativeAdvanceData mNativeData;
    private VolleySingleton singleton;
    /**
     * Being static, the value is shared by all instances and holds the platId of the most recent
     * request, since startRequestAd rewrites it.
     */
    private static String TAG = "695------Oppo Native2 Inters ";
    public static final int ADPLAT_ID = 695;

    public OppoNativeInters(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener, AdCallback callBack) {
        super(context, adPlatConfig, adListener, callBack);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "------Oppo Native2 Inters ";
        log("广告开始");
        // adIdVals is read as "appid,pid". For example "a,b" gives appid "a" and pid "b", and any
        // further entries are ignored; with fewer than two entries the method returns false
        // without notifying a failure.
        String adId = adPlatConfig.adIdVals;
        String[] adIdArr = adId.split(",");
        if (adIdArr.length >= 2) {
            final String appid = adIdArr[0];
            final String pid = adIdArr[1];
            log("appid : " + appid);
            log("pid : " + pid);
            // An empty appid or pid also returns false silently; only the permission check below
            // reports a failure through notifyRequestAdFail.
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid))
                return false;

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // This is the only early exit that calls notifyRequestAdFail, so listeners hear about
            // a missing permission but not about a bad id string.
            if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
                log("no read phone state permission");
                notifyRequestAdFail("no read phone state permission");
                return false;
            }
            // Cleared before loading so that a success left over from an earlier request cannot
            // make onAdFailed ignore this request's failure.
            isRequestSuccess = false;
            singleton = VolleySingleton.getInstance(UserApp.curApp());
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The init listener shown handles only onSuccess, so the load starts only
                    // after init has succeeded.
                    OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
                        @Override
                        public void onSuccess() {
                            NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(ctx, pid, loadListener);
                            nativeAdvanceAd.loadAd();
                        }
                    });

                }
            });
            return true;
        }
        return false;
    }

    INativeAdvanceLoadListener loadListener = new INativeAdvanceLoadListener() {
        @Override
        public void onAdSuccess(List<INativeAdvanceData> list) {
            // A result that arrives after the timeout, or after the activity has started
            // finishing, is dropped without any notification.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            if (list == null || list.size() == 0) {
                log(" request failed");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            log(" request success");
            // Only the first ad in the list is used; any others are ignored.
            mNativeData = list.get(0);
            if (!mNativeData.isAdValid()) {
                notifyRequestAdFail(TAG + " ad invalid");
                return;
            }

            // The first image file's URL is preferred. For example, with an empty image list and
            // an icon URL "u", the code below falls back to "u".
            String url = null;
            List<INativeAdFile> natives = mNativeData.getImgFiles();

            if (natives != null && natives.size() > 0) {
                INativeAdFile nativesData = natives.get(0);
                if (nativesData != null)
                    url = nativesData.getUrl();
            }

            log(" 请求成功  imgurl : " + url);
            List<INativeAdFile> icon = mNativeData.getIconFiles();
            String iconUrl = null;

            if (icon != null && icon.size() > 0) {
                INativeAdFile iconData = icon.get(0);
                if (iconData != null)
                    iconUrl = iconData.getUrl();
            }

            log(" 请求成功  iconurl : " + iconUrl);

            // Fall back to the icon when there is no image
            if (url == null)
                url = iconUrl;

            // Catches both a missing URL and an empty string, so an ad with neither image nor icon
            // is reported as a failed request.
            if (url == null || url.isEmpty()) {
                log(" url 为空");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            log(" 开始请求网络图片");
            // A max width and height of 0 makes Volley decode the bitmap without downscaling, and
            // RGB_565 uses 2 bytes per pixel with no alpha channel.
            ImageRequest request = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            // The view is built before the flag is set and success is reported, so
                            // anyone who sees isLoaded return true can show the overlay straight
                            // away.
                            initView(bitmap);
                            isRequestSuccess = true;
                            notifyRequestAdSuccess();
                        }
                    },
                    0,
                    0,
                    ImageView.ScaleType.FIT_XY,
                    Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            log(" 网络图片请求失败");
                            notifyRequestAdFail(TAG + " 网络图片请求失败");
                        }
                    }
            );

            // The request runs on the shared Volley queue, and its listeners receive the result on
            // the main thread.
            singleton.addToRequestQueue(request);
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            log("onAdFailed isRequestSuccess : " + isRequestSuccess);
            // Failures are ignored once isRequestSuccess is true, so a late SDK error cannot undo
            // an ad that is already loaded.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || isRequestSuccess) {
                return;
            }

            String msg = " code : " + code + " msg : " + errorMsg;
            log("onAdFailed" + msg);

            notifyRequestAdFail(msg);
        }
    };


    /**
     * Builds the overlay from the bitmap and mNativeData: a full-screen dimmed root, a centred
     * NativeAdvanceContainer holding a white layout, and a close button. It then registers the
     * interact callbacks and binds the content views.
     */
    private void initView(Bitmap bitmap) {

        log(" 网络图片请求成功");

        if (mNativeData == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        intersRootView = new RelativeLayout(ctx);
        // An alpha of 180 out of 255 gives a dark backdrop that is about 70% opaque.
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Swallow touches so the content underneath the interstitial stays blocked
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageSize picImageSize = getPictureParams(ctx, bitmap);
        ImageSize imageSize = getLayoutParams(ctx);

        NativeAdvanceContainer interstitialContainer = new NativeAdvanceContainer(ctx);
        // The container needs a fixed id because the close button's ABOVE, ALIGN_TOP and
        // ALIGN_RIGHT rules refer to it.
        int containerId = 1001;
        interstitialContainer.setId(containerId);
        imageLayout = new RelativeLayout(ctx);
        imageLayout.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        interstitialContainer.addView(imageLayout, frameLayoutParams);

        // The content is 80% of the screen wide, and its height is the picture's height plus 150dp
        // for the text and install image. For example, on a 1080px-wide screen with a 432px
        // picture at density 3, the box is 864 x 882 px.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(imageSize.width,
                picImageSize.height + CommonUtil.dip2px(ctx, 150));
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        intersRootView.addView(interstitialContainer, contentParams);

        picView = new ImageView(ctx);
        int picId = 1;
        picView.setId(picId);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picImageSize.width, picImageSize.height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The margin values here and below are raw pixels, not dp, so the gaps look smaller on
        // denser screens.
        params.setMargins(0, 10, 0, 0);
        imageLayout.addView(picView, params);

        LogUtil.LogDByDebug(TAG + " request success mNativeData.getTitle() : " + mNativeData.getTitle());
        LogUtil.LogDByDebug(TAG + " request success mNativeData.getDesc() : " + mNativeData.getDesc());

        TextView titleView = new TextView(ctx);
        int titleId = 2;
        titleView.setId(titleId);
        titleView.setText(mNativeData == null ? "" : mNativeData.getTitle());
        titleView.setTextSize(24);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.BELOW, picView.getId());
        textParams.setMargins(0, 30, 0, 10);
        imageLayout.addView(titleView, textParams);

        TextView descView = new TextView(ctx);
        int descId = 3;
        descView.setId(descId);
        descView.setText(mNativeData == null ? "" : mNativeData.getDesc());
        descView.setTextSize(14);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());

        imageLayout.addView(descView, descParams);

        ImageView installBtn = new ImageView(ctx);
        int installBtnId = 5;
        installBtn.setId(installBtnId);

        installBtn.setClickable(false);
        RelativeLayout.LayoutParams installBarParam = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        installBarParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        installBarParam.addRule(RelativeLayout.BELOW, descView.getId());
        installBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        installBarParam.setMargins(0, 0, 0, 20);

        // This returns -1 when the host app has no such drawable, and the button is then left
        // without its picture.
        int id = getIdByName(ctx, "drawable", "install_bn_normal_bg_img");

        if (id != -1) {
            Drawable drawable = ctx.getResources().getDrawable(id);
            installBtn.setImageDrawable(drawable);
        }

        imageLayout.addView(installBtn, installBarParam);

        TextView txtAdTag = new TextView(ctx);
        txtAdTag.setBackgroundColor(Color.argb(180, 30, 30, 30));
        txtAdTag.setTextColor(Color.rgb(180, 180, 180));
        txtAdTag.setTextSize(9);
        txtAdTag.setText("广告");

        RelativeLayout.LayoutParams adTagParam = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adTagParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adTagParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adTagParam.setMargins(0, 0, 0, 0);
        imageLayout.addView(txtAdTag, adTagParam);

        // The close drawable's intrinsic size is the default button size, used when no size is
        // configured or the configured size cannot be used.
        Drawable closeDr = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        int width = closeDr.getIntrinsicWidth();
        int height = closeDr.getIntrinsicHeight();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        float density = dm.density;
        log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
        Drawable bd = null;
        // Position 1 uses the normal close drawable, position 2 the variant drawn outside the
        // content, and any other value keeps the default.
        if (adPlatConfig.clsbtnPosition == 1) {
            bd = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        } else if (adPlatConfig.clsbtnPosition == 2) {
            bd = ctx.getResources().getDrawable(R.drawable.ic_ad_close_outview);
        } else {
            bd = closeDr;
        }

        String clsbtnSize = adPlatConfig.clsbtnSize;
        log(" clsbtnSize : " + clsbtnSize);
        // Position 0 always keeps the intrinsic size. Otherwise the first comma field is a size in
        // dp: "30" at density 2.0 gives a width of (int)(60.5) = 60 px, with a height of 96 px for
        // position 2 (a 1.6 ratio) or 60 px otherwise. A size of 0 or text that cannot be parsed
        // keeps the intrinsic size.
        if (adPlatConfig.clsbtnPosition != 0 && clsbtnSize != null) {
            String[] strs = clsbtnSize.split(",");
            try {
                double sizeDp = Double.parseDouble(strs[0]);

                log(" density : " + density);
                if (sizeDp != 0) {
                    width = (int) (sizeDp * density + 0.5);
                    if (adPlatConfig.clsbtnPosition == 2) {
                        height = (int) (width * 1.6);
                    } else {
                        height = width;
                    }
                    log(" width : " + width);
                    log(" height : " + height);
                }
            } catch (NumberFormatException e) {
                log(" parseDouble failed" + e);
            }
        }

        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(width,
                height);
        // Position 2 places the button above the container, outside the content; other positions
        // overlap its top edge. In both cases it lines up with the container's right edge.
        if (adPlatConfig.clsbtnPosition == 2) {
            closeBtnParams.addRule(RelativeLayout.ABOVE, interstitialContainer.getId());
        } else {
            closeBtnParams.addRule(RelativeLayout.ALIGN_TOP, interstitialContainer.getId());
        }
        closeBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, interstitialContainer.getId());
        final Button button = new Button(ctx);
        button.setBackgroundDrawable(bd);
        int btnId = 2;
        button.setId(btnId);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        if (intersRootView != null)
            intersRootView.addView(button, closeBtnParams);

        // A show is passed to the base class. A click is reported and then closes the overlay,
        // while errors are only logged.
        mNativeData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onShow() {
                log(" setInteractListener  onShow : ");
                notifyShowAd();
            }

            @Override
            public void onClick() {
                log(" setInteractListener  onClick : ");
                notifyClickAd();
                closeAd();
            }

            @Override
            public void onError(int code, String msg) {
                log(" setInteractListener  onError i : " + code + " s : " + msg);
            }
        });

        // Only these four views are handed to bindToView; the close button and the small label are
        // not in the list.
        List<View> views = new ArrayList<>();
        views.add(picView);
        views.add(installBtn);
        views.add(titleView);
        views.add(descView);
        mNativeData.bindToView(ctx, interstitialContainer, views);
    }


    /**
     * Detaches the overlay from whatever parent it has and reports the close. Clearing the flag
     * afterwards makes isLoaded return false, and stops startShowAd from attaching the same view
     * again.
     */
    private void closeAd() {
        if (intersRootView != null) {
            intersRootView.setVisibility(View.GONE);
            ViewGroup vg = (ViewGroup) intersRootView.getParent();
            if (vg != null) {
                vg.removeView(intersRootView);
            }
        }
        notifyCloseAd();
        isRequestSuccess = false;
    }

    /**
     * Returns a square whose side is 80% of the screen width; initView uses only its width, for
     * the content box.
     */
    private ImageSize getLayoutParams(Context ctx) {
        float disWidth = BaseActivityHelper.getScreenWidth(ctx);
        float imgRate = 0.8f;
        float imgWidth = disWidth * imgRate;
        ImageSize imageSize = new ImageSize();
        imageSize.width = (int) imgWidth;
        imageSize.height = (int) imgWidth;

        return imageSize;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to fit a box 80% of the screen wide and 40% of
     * it high by taking the smaller ratio. For example, on a 1080px screen a 1280x720 image has a
     * width ratio of 864/1280 = 0.675 and a height ratio of 432/720 = 0.6, so it becomes 768x432.
     */
    private ImageSize getPictureParams(Context ctx, Bitmap bitmap) {
        float disWidth = BaseActivityHelper.getScreenWidth(ctx);
        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();
        float imgRate = 0.8f;
        float allWidth = disWidth * imgRate;
        float rate = 0;
        float widthRate = allWidth / imgWidth;
        float heightRate = (disWidth * imgRate / 2) / imgHeight;
        if (widthRate < heightRate) {
            rate = widthRate;
        } else {
            rate = heightRate;
        }

        ImageSize imageSize = new ImageSize();
        imageSize.width = (int) (imgWidth * rate);
        imageSize.height = (int) (imgHeight * rate);
        return imageSize;
    }

    @Override
    public void onFinishClearCache() {
        isRequestSuccess = false;
        if (intersRootView != null) {
            intersRootView.removeAllViews();
            ViewGroup vg = (ViewGroup) intersRootView.getParent();
            if (vg != null) {
                vg.removeView(intersRootView);
            }
        }
        if (loadListener != null) {
            loadListener = null;
        }
    }

    class ImageSize {
        public int width;
        public int height;
    }

    // Looks up a resource id of the host app's R class by reflection
    public static int getIdByName(Context context, String className, String resName) {
        int id = -1;
        try {
            // Loads the nested classes of the host package's R class and matches the part of each
            // name after '$'; for example "com.x.R$drawable" matches "drawable". Any exception,
            // such as a missing class or field, is logged, and -1 is returned.
            Class<?>[] classes = Class.forName(context.getPackageName() + ".R").getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                // The field is static, so the object passed to getInt is not used to read it.
                id = desireClass.getField(resName).getInt(desireClass);
            }
        } catch (Exception e) {
            LogUtil.LogDByDebug(resName + " is not exits");
        }

        return id;
    }

    @Override
    public void requestTimeOut() {
        // A timeout only logs and hands control to finish; the isTimeOut checks in the callbacks
        // are what discard any results that arrive later.
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void startShowAd() {
        // Nothing is shown unless the overlay has been built and isRequestSuccess is still true,
        // so a closed or cleared ad stays hidden.
        Activity activity = (Activity) ctx;
        if (activity == null || activity.isFinishing() || intersRootView == null) {
            return;
        }
        if (isRequestSuccess) {
            LogUtil.LogDByDebug(TAG + " 展示广告");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // A view can have only one parent, and addContentView would throw if the overlay were
            // still attached, so any old parent is removed first.
            ViewGroup vg = (ViewGroup) intersRootView.getParent();
            if (vg != null)
                vg.removeView(intersRootView);
            activity.addContentView(intersRootView, params);
        }
    }

    @Override
    public boolean isLoaded() {
        log(" isLoaded isRequestSuccess ： " + isRequestSuccess);
        return isRequestSuccess;
    }


    /**
     * Every log line carries the TAG prefix, which includes the platId from the latest request.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
