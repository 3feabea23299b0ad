/*
 * Shows a native video ad from the ad SDK as an interstitial overlay built in code. startRequestAd
 * initializes the SDK through OppoSdkManager on the UI thread and loads a NativeAdvanceAd whose
 * results reach loadListener. On usable data, initView builds the overlay and isRequestSuccess is
 * set before success is reported. startShowAd adds the prebuilt overlay to the activity's content,
 * and closeAd or onFinishClearCache detaches it and releases the ad data. isRequestSuccess is the
 * shared state that gates isLoaded, startShowAd and whether late load failures are reported.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;
import com.pdargon.game.R;
import com.pdragon.common.BaseActivityHelper;
import com.pdragon.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class OppoNativeVideoInters extends BaseInterstitialAd {

    /**
     * Ad data kept from the first item of the last successful load; initView binds it to the
     * views, and closeAd or onFinishClearCache releases it and sets it to null.
     */
    private INativeAdvanceData mNativeData;
    private RelativeLayout imageLayout;
    public final static int ADPLAT_ID = 715;
    private static String TAG = ADPLAT_ID + "------Oppo Native2 Video Inters ";

    /**
     * Full-screen overlay built by initView; it stays detached until startShowAd adds it to the
     * activity.
     */
    private RelativeLayout intersRootView = null;
    /**
     * True from a successful load until the ad is closed or the cache is cleared; it gates
     * isLoaded and startShowAd and makes onAdFailed ignore failures after success.
     */
    private boolean isRequestSuccess = false;

    INativeAdvanceLoadListener loadListener = new INativeAdvanceLoadListener() {
        @Override
        public void onAdSuccess(List<INativeAdvanceData> dataList) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            // Only the first ad in the list is used; any further entries are ignored.
            if (null != dataList && dataList.size() != 0) {
                log(" request success");
                mNativeData = dataList.get(0);
                // Invalid data fails the request here.
                if (!mNativeData.isAdValid()) { //广告数据无效
                    notifyRequestAdFail(TAG + " ad invalid");
                    return;
                }
                // The image, icon and logo URLs below are only logged; the overlay shows the ad
                // through MediaView and the text views instead.
                String imgUrl = null;

                List<INativeAdFile> imgFiles = mNativeData.getImgFiles();
                if (imgFiles != null && imgFiles.size() > 0) {
                    INativeAdFile imgFile = imgFiles.get(0);
                    if (imgFile != null) {
                        imgUrl = imgFile.getUrl(); //图片地址
                    }
                }
                log(" 请求成功  imgurl : " + imgUrl);
                String iconUrl = null;
                List<INativeAdFile> iconUrlFiles = mNativeData.getIconFiles();
                if (iconUrlFiles != null && iconUrlFiles.size() > 0) {
                    INativeAdFile iconFile = iconUrlFiles.get(0);
                    if (iconFile != null) {
                        iconUrl = iconFile.getUrl(); //图标地址
                    }
                }
                log(" 请求成功  iconurl : " + iconUrl);
                String logoUrl = null;
                INativeAdFile logoFile = mNativeData.getLogoFile();
                if (logoFile != null) {
                    logoUrl = logoFile.getUrl(); //logo地址
                }
                log(" 请求成功  logoUrl : " + logoUrl);

                String titleStr = mNativeData.getTitle(); //标题
                String descStr = mNativeData.getDesc(); //描述
                // An ad is usable when its title or its description is non-empty; initView runs
                // before isRequestSuccess is set and success is reported, so the overlay exists by
                // the time the caller may show it.
                if ((titleStr != null && !titleStr.isEmpty())
                        || (descStr != null && !descStr.isEmpty())) {
                    initView();
                    isRequestSuccess = true;
                    notifyRequestAdSuccess();
                } else {
                    LogUtil.LogDByDebug(TAG + " 文本为空，没法渲染");
                    notifyRequestAdFail(TAG + " 文本为空，没法渲染");
                }
            } else { //广告请求失败，返回空对象
                log(" request failed");
                notifyRequestAdFail(TAG + " request failed");
            }

        }

        @Override
        public void onAdFailed(final int code, final String errorMsg) {
            log("onAdFailed isRequestSuccess : " + isRequestSuccess);
            // Once isRequestSuccess is true a later failure callback is ignored, so a loaded ad is
            // not reported as failed.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || isRequestSuccess) {
                return;
            }
            String msg = " code : " + code + " msg : " + errorMsg;
            log("onAdFailed" + msg);
            notifyRequestAdFail(msg);
        }
    };


    public OppoNativeVideoInters(Context context, AdPlatConfig platConfig, AdEventListener adListener, AdCallback baseListener) {
        super(context, platConfig, adListener, baseListener);

    }

    @Override
    public boolean startRequestAd() {
        // TAG is rebuilt from the config's platId before logging, so later lines carry the
        // configured id.
        TAG = adPlatConfig.platId + "------Oppo Native2 Video Inters ";
        log("广告开始");
        // adIdVals must hold an app id and a placement id separated by a comma, such as "a1,p2";
        // fewer than two parts or an empty part returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appid = ids[0];
        final String pid = ids[1];
        log("appid : " + appid);
        log("pid : " + pid);
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid)) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
                log("no read phone state permission");
                // Unlike the early returns above, a missing permission is also reported as a
                // failed request.
                notifyRequestAdFail("no read phone state permission");
                return false;
            }
            // Cleared before loading so isLoaded reports false and onAdFailed is not suppressed
            // while the new request is pending.
            isRequestSuccess = false;
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

    /**
     * Builds the overlay tree: a dimmed root, a centered NativeAdvanceContainer holding a white
     * layout with the media view, title, description, install image and ad label, plus a close
     * button in the root. Afterwards it registers the interaction listener and binds the data to
     * the container and to the media view.
     */
    private void initView() {
        log(" 请求成功");
        if (mNativeData == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed background, so taps outside the ad do
        // not reach the views beneath the overlay.
        intersRootView.setOnTouchListener(new View.OnTouchListener() { //过滤掉点击背景后点击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Size mediaViewSize = getMediaViewParams(ctx);
        Size layoutSize = getLayoutParams(ctx);

        NativeAdvanceContainer container = new NativeAdvanceContainer(ctx);
        container.setId(1001);

        imageLayout = new RelativeLayout(ctx);
        imageLayout.setBackgroundColor(Color.WHITE);
        container.addView(imageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The container is 80% of the screen wide and as tall as the media view plus 150 dp for
        // the text and install image; on a 1080 px wide screen that is 864 px wide and 486 px plus
        // 150 dp tall.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(layoutSize.width,
                mediaViewSize.height + CommonUtil.dip2px(ctx, 150));
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        intersRootView.addView(container, containerParams); //广告容器

        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(mediaViewSize.width,
                mediaViewSize.height);
        mediaParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mediaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mediaParams.setMargins(0, 10, 0, 0);
        MediaView mediaView = new MediaView(ctx); //视频控件
        mediaView.setId(1);
        imageLayout.addView(mediaView, mediaParams);

        LogUtil.LogDByDebug(TAG + " request success mNativeData.getTitle() : " + mNativeData.getTitle());
        LogUtil.LogDByDebug(TAG + " request success mNativeData.getDesc() : " + mNativeData.getDesc());

        // The ids set on these views are what the BELOW rules refer to: title below the media
        // view, description below the title, install image below the description.
        int titleId = 2;
        TextView titleView = new TextView(ctx);
        titleView.setId(titleId);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        titleView.setText(mNativeData != null ? mNativeData.getTitle() : "");
        titleView.setTextSize(24);
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.BELOW, mediaView.getId());
        titleParams.setMargins(0, 30, 0, 10);
        imageLayout.addView(titleView, titleParams);

        int descId = 3;
        TextView descView = new TextView(ctx);
        descView.setId(descId);
        descView.setText(mNativeData != null ? mNativeData.getDesc() : "");
        descView.setTextSize(14);
        descView.setTextColor(Color.BLACK);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        imageLayout.addView(descView, descParams);

        ImageView installBtn = new ImageView(ctx);
        installBtn.setId(5);
        installBtn.setClickable(false);
        RelativeLayout.LayoutParams installBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        installBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        installBtnParams.addRule(RelativeLayout.BELOW, descView.getId());
        installBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        installBtnParams.setMargins(0, 0, 0, 20);
        // The install image drawable is looked up by name through reflection, and the view is left
        // without an image when getIdByName returns -1.
        int installBgId = getIdByName(ctx, "drawable",
                "install_bn_normal_bg_img");
        if (installBgId != -1) {
            installBtn.setImageDrawable(ctx.getResources().getDrawable(
                    installBgId));
        }
        imageLayout.addView(installBtn, installBtnParams);

        final TextView adlabel = new TextView(ctx);
        adlabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adlabel.setTextColor(Color.rgb(180, 180, 180));
        adlabel.setTextSize(9);
        adlabel.setText("广告");
        RelativeLayout.LayoutParams adlabelp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adlabelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adlabelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adlabelp.setMargins(0, 0, 0, 0);
        imageLayout.addView(adlabel, adlabelp);

        Drawable closeDrawable = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        int width = closeDrawable.getIntrinsicWidth();
        int height = closeDrawable.getIntrinsicHeight();

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;

        LogUtil.LogDByDebug(TAG + " adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
        Drawable drawable = closeDrawable;
        // Position 2 swaps in the outside-view close drawable, which is later placed above the
        // container; any other value keeps ic_ad_close.
        if (adPlatConfig.clsbtnPosition == 1) {
            drawable = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        } else if (adPlatConfig.clsbtnPosition == 2) {
            drawable = ctx.getResources().getDrawable(R.drawable.ic_ad_close_outview);
        }
        String size = adPlatConfig.clsbtnSize;
        LogUtil.LogDByDebug(TAG + " clsbtnSize : " + size);

        // With a non-zero position and a size string, the first comma-separated value is a size in
        // dp converted to px with rounding; for 20 dp at density 3.0 the width is (int)(60.5) =
        // 60, and the height is 96 for position 2 or 60 otherwise. A zero or unparsable value
        // keeps the drawable's intrinsic size.
        if (adPlatConfig.clsbtnPosition != 0 && size != null) {
            try {
                String[] split = size.split(",");
                double sizeDp = Double.parseDouble(split[0]);
                LogUtil.LogDByDebug(TAG + " density : " + scale);
                if (sizeDp != 0) {
                    width = (int) (sizeDp * scale + 0.5);
                    if (adPlatConfig.clsbtnPosition == 2) {
                        height = (int) (width * 1.6);
                    } else {
                        height = width;
                    }
                    LogUtil.LogDByDebug(TAG + " width : " + width);
                    LogUtil.LogDByDebug(TAG + " height : " + height);
                }
            } catch (NumberFormatException e) {
                LogUtil.LogDByDebug(TAG + " parseDouble failed" + e);
            }
        }

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(width, height);
        // Position 2 puts the button above the container's top edge; otherwise it sits inside the
        // container's top-right corner, since both cases align to the container's right edge.
        if (adPlatConfig.clsbtnPosition == 2) {
            closeParams.addRule(RelativeLayout.ABOVE, container.getId());
        } else {
            closeParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
        }
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());

        Button closeButton = new Button(ctx);
        closeButton.setBackgroundDrawable(drawable);
        closeButton.setId(2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        if (intersRootView != null) {
            intersRootView.addView(closeButton, closeParams);
        }


        // A click on the ad is reported and then closes the overlay, so one click both counts and
        // dismisses the interstitial.
        mNativeData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                log(" setInteractListener  onClick : ");
                notifyClickAd();
                closeAd();
            }

            @Override
            public void onShow() {
                log(" setInteractListener  onShow : ");
                notifyShowAd();
            }

            @Override
            public void onError(int code, String msg) {
                log(" setInteractListener  onError i : " + code + " s : " + msg);
            }
        });

        // The install image, title and description are passed with the container to bindToView,
        // tying these views to the ad data; the media view is bound separately so the SDK can play
        // the video in it.
        List<View> list = new ArrayList<View>();
        list.add(installBtn);
        list.add(titleView);
        list.add(descView);
        mNativeData.bindToView(ctx, container, list);

        mNativeData.bindMediaView(ctx, mediaView, new INativeAdvanceMediaListener() {
            @Override
            public void onVideoPlayStart() {
                log("onVideoPlayStart");
            }

            @Override
            public void onVideoPlayComplete() {
                //视频播放结束
                log("onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayError(int errorCode, String msg) {
                //视频播放异常，String为异常具体描述
                log("onVideoPlayError");
            }
        });

    }

    /**
     * Hides and detaches the overlay, releases the ad data and reports the close; clearing
     * isRequestSuccess afterwards makes isLoaded false and turns a later startShowAd into a no-op
     * until a new load succeeds.
     */
    private void closeAd() {
        if (intersRootView != null) {
            intersRootView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
        }
        if (mNativeData != null) {
            mNativeData.release();
            mNativeData = null;
        }
        notifyCloseAd();
        isRequestSuccess = false;
    }


    /**
     * Returns a square whose side is 80% of the screen width; for a 1080 px screen both sides are
     * 864.
     */
    private Size getLayoutParams(Context context) {
        float screenWidth = BaseActivityHelper.getScreenWidth(context);
        Size size = new Size();
        size.width = size.height = (int) (screenWidth * 0.8f);
        return size;
    }

    /**
     * Scales the bitmap to fit inside 80% of the screen width by 40% of it, keeping its aspect
     * ratio by using the smaller of the two scale factors; a 1000 by 400 bitmap on a 1080 px
     * screen gets min(0.864, 1.08) = 0.864 and becomes 864 by 345.
     */
    private Size getPictureParams(Context context, Bitmap mainBitMap) {
        float screenWidth = BaseActivityHelper.getScreenWidth(context);
        float bitWidth = mainBitMap.getWidth();
        float bitHeight = mainBitMap.getHeight();

        float minRate = 0;
        float rate = screenWidth * 0.8f / bitWidth;
        float rateHeight = screenWidth * 0.4f / bitHeight;
        if (rate < rateHeight) {
            minRate = rate;
        } else {
            minRate = rateHeight;
        }
        Size size = new Size();
        size.width = (int) (bitWidth * minRate);
        size.height = (int) (bitHeight * minRate);
        return size;
    }

    /**
     * Returns a 16:9 box 80% of the screen wide; for 1080 px that is 864 by 486.
     */
    private Size getMediaViewParams(Context context) {
        float screenWidth = BaseActivityHelper.getScreenWidth(context);
        float width = screenWidth * 0.8f;
        Size size = new Size();
        size.width = (int) width;
        size.height = (int) (9.0f * width / 16.0f);
        log("视频控件宽高:" + size.width + "   " + size.height);
        return size;
    }

    class Size {
        public int width;
        public int height;
    }

    /**
     * Unlike closeAd, this empties the overlay of its child views and does not report a close.
     */
    @Override
    public void onFinishClearCache() {
        isRequestSuccess = false;
        if (intersRootView != null) {
            intersRootView.removeAllViews();
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
        }
        // Ad data that loaded but was never shown is released here; closeAd releases a shown one.
        if (mNativeData != null) {
            mNativeData.release();
            mNativeData = null;
        }
        if (loadListener != null) {
            loadListener = null;
        }

    }

    /**
     * Finds a resource id by reflection on the app's generated R class: the nested class whose
     * name after '$' matches className, then its static field named name. For example className
     * "drawable" matches R$drawable. Any failure, including a missing class or field, is logged
     * and returns -1.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = -1;
        try {
            Class<?>[] cs = Class.forName(context.getPackageName() + ".R")
                    .getClasses();
            Class<?> cls = null;
            for (int i = 0; i < cs.length; i++) {
                if (cs[i].getName().split("\\$")[1].equals(className)) {
                    cls = cs[i];
                    break;
                }
            }
            if (cls != null)
                id = cls.getField(name).getInt(cls);
        } catch (Exception e) {
            LogUtil.LogDByDebug(name + " is not exits");
        }
        return id;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void startShowAd() {
        // The overlay is only attached after a successful load; it is first removed from any
        // previous parent because Android refuses to add a view that already has one.
        Activity activity = (Activity) ctx;
        if (activity == null || activity.isFinishing() || intersRootView == null) {
            return;
        }
        if (isRequestSuccess) {
            LogUtil.LogDByDebug(TAG + " 展示广告");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
            activity.addContentView(intersRootView, params);
        }

    }

    @Override
    public boolean isLoaded() {
        log(" isLoaded isRequestSuccess ： " + isRequestSuccess);
        return isRequestSuccess;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
