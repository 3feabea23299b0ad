/*
 * Loads one native ad through the mobad SDK and draws it as a hand-built banner about 50dp high: a
 * picture on the left, title and description beside it, and a small ad label in the bottom-right
 * corner. startRequestAd checks the ids, the banner gate and permissions, then initialises the SDK
 * on the UI thread and loads; results arrive in nativeAdListener. On success the first ad's image
 * or icon is fetched with Volley, and success is reported and initBannerView called only once that
 * bitmap arrives. Each asynchronous callback checks the inherited isTimeOut flag, so results that
 * land after requestTimeOut are dropped.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdDisplayConfig;
import com.jh.utils.LogUtil;
import com.pdragon.common.UserApp;

import java.util.List;

public class OppoNativeBanner extends BannerAdBase {

    public static final int ADPLAT_ID = 637;
    /**
     * Static, so it is shared by every instance; it starts from ADPLAT_ID but log() rebuilds it
     * from the configured platId on each call.
     */
    private static String TAG = ADPLAT_ID + "------Oppo Native Banner ";
    private NativeAd mNativeAd;
    /**
     * Outer container handed to addAdView; created per request in startRequestAd and cleared in
     * onFinishClearCache.
     */
    private RelativeLayout bannerRootView = null;
    private VolleySingleton singleton;
    /**
     * Screen density captured in startRequestAd and used to turn dp sizes into pixels in
     * initBannerView.
     */
    private float density = 0;
    /**
     * The first ad of the last successful load; click and exposure reports go through it.
     */
    private INativeAdData mNativeData;

    public OppoNativeBanner(ViewGroup viewGroup, Context context, AdPlatConfig platConfig, AdEventListener adEventlistener, AdDisplayConfig displayconfig) {
        super(viewGroup, context, platConfig, adEventlistener, displayconfig);
    }

    @Override
    public boolean startRequestAd() {

        log("广告开始");

        // adIdVals is expected as "appid,pid"; entries after the second are ignored, and fewer
        // than two aborts the request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length < 2) {
            return false;
        }
        String appid = ids[0];
        String pid = ids[1];

        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid)
                || TextUtils.isEmpty(pid)) {
            return false;
        }

        // ctx is cast to Activity here and throughout, so it must be an Activity for any of this
        // class to work.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Passes the current time in seconds to the shared manager; a false answer means no banner
        // is requested now.
        if (!OppoSdkManager.getInstance().canShowBanner(System.currentTimeMillis() / 1000)) {
            return false;
        }

        if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
            log("no read phone state permission");
            return false;
        }


        singleton = VolleySingleton.getInstance(UserApp.curApp());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // For example, a density of 3.0 makes the 50dp banner height below come out as 150 px.
        density = metrics.density;

        // A fresh root per request; initBannerView fills it only after the image has loaded.
        bannerRootView = new RelativeLayout(ctx);


        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        // 传入广告位ID创建广告
                        mNativeAd = new NativeAd(ctx, pid, nativeAdListener);
                        // 加载广告
                        mNativeAd.loadAd();
                    }
                });
            }
        });
        return true;
    }

    INativeAdListener nativeAdListener = new INativeAdListener() {
        // Takes only the first ad; it needs a valid ad, an image or icon URL and at least one of
        // title or description before fetching the picture.
        @Override
        public void onAdSuccess(List<INativeAdData> list) {
            if(isTimeOut||ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            LogUtil.LogDByDebug(TAG + " 请求成功  ");
            // 广告返回成功
            if (list == null || list.size() == 0) {
                LogUtil.LogDByDebug(TAG + " request failed");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }
            LogUtil.LogDByDebug(TAG + " request success refs.size() : " + list.size());
            mNativeData = list.get(0);
            if (!mNativeData.isAdValid()) {
                notifyRequestAdFail(TAG + " ad invalid");
                return;
            }
            String url = null;
            // The first image file is preferred; the icon URL is read next and used only when no
            // image URL was found.
            List<INativeAdFile> imgFileList = mNativeData.getImgFiles();
            if (imgFileList != null && imgFileList.size() > 0) {
                INativeAdFile img = imgFileList.get(0);
                if (img != null) {
                    url = img.getUrl();
                }
            }
            log(" 请求成功  imgurl : " + url);
            String iconurl = null;
            List<INativeAdFile> icFileList = mNativeData.getIconFiles();
            if (icFileList != null && icFileList.size() > 0) {
                INativeAdFile ic = icFileList.get(0);
                if (ic != null) {
                    iconurl = ic.getUrl();
                }
            }
            log(" 请求成功  iconurl : " + iconurl);
            if (url == null){
                url = iconurl;
            }
            if (url != null && !url.isEmpty()) {

                String title = mNativeData.getTitle();
                String desc = mNativeData.getDesc();

                LogUtil.LogDByDebug(TAG + " request success title : " + title);
                LogUtil.LogDByDebug(TAG + " request success desc : " + desc);
                // The layout has no other content, so an ad with neither title nor description is
                // reported as a failure.
                if ((title == null || title.isEmpty()) && (desc == null || desc.isEmpty())) {
                    LogUtil.LogDByDebug(TAG + " 文本为空，没法渲染");
                    notifyRequestAdFail(TAG + " 文本为空，没法渲染");
                    return;
                }
                if (url != null && !url.isEmpty()) {
                    LogUtil.LogDByDebug(TAG + " 开始请求网络图片");
                    // The bitmap is decoded at full size (max width and height 0) in RGB_565,
                    // which halves memory compared with ARGB_8888 and drops alpha.
                    ImageRequest imgReq = new ImageRequest(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if(isTimeOut||ctx == null || ((Activity) ctx).isFinishing()){
                                return;
                            }
                            if (response == null) {
                                LogUtil.LogDByDebug(TAG + " Icon请求失败");
                                notifyRequestAdFail(TAG + " request failed");
                            } else {
                                LogUtil.LogDByDebug(TAG + " 网络图片请求成功");
                                // Success is reported before the view is built, and only after the
                                // picture has arrived, so an ad with a failed image download
                                // counts as a failed request.
                                notifyRequestAdSuccess();
                                initBannerView(response);
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(isTimeOut||ctx == null || ((Activity) ctx).isFinishing()){
                                return;
                            }
                            LogUtil.LogDByDebug(TAG + " 网络图片请求失败");
                            notifyRequestAdFail(TAG + " 网络图片请求失败");
                        }
                    });
                    // The request goes on the application-wide Volley queue obtained from
                    // UserApp.curApp(), not one tied to the Activity.
                    singleton.addToRequestQueue(imgReq);
                }
            } else {
                log(" url 为空");
                notifyRequestAdFail(TAG + " request failed");
            }


        }

        @Override
        public void onAdFailed(NativeAdError nativeAdError) {
            if(isTimeOut||ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            String msg = " code : " + nativeAdError.getCode() + " msg : " + nativeAdError.getMsg();
            LogUtil.LogDByDebug(TAG + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdError(NativeAdError error, INativeAdData nativeAdData) {
            // Unlike the other callbacks, this one checks only the timeout and not whether the
            // Activity is finishing.
            if (isTimeOut) {
                return;
            }
            String msg = " code : " + error.getCode() + " msg : " + error.getMsg();
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }
    };

    /**
     * Builds the banner tree: bannerRootView holds a white clickable mainview, which holds the
     * picture, the optional text views and the ad label; it then adds the root via addAdView and
     * reports exposure.
     */
    private void initBannerView(Bitmap bitmap) {
        if (mNativeData == null||ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (density * 100 / 2 + 0.5F));
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        if (bannerRootView != null) {
            bannerRootView.setLayoutParams(rllp);
        }

        RelativeLayout mainview = new RelativeLayout(ctx);
        mainview.setBackgroundColor(Color.WHITE);
        // A click anywhere on the banner is forwarded to the SDK with the clicked view and then
        // reported to the base listener.
        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeData != null) {
                    log("mNativeData 调用点击");
                    mNativeData.onAdClick(v);
                    notifyClickAd();
                }
            }
        });

        if (bannerRootView != null) {
            bannerRootView.addView(mainview, rllp);
        }

        // 图片
        ImageView img = new ImageView(ctx);
        // Fixed id so the title and description can be positioned RIGHT_OF the picture.
        img.setId(1);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        mainview.addView(img);

        RelativeLayout.LayoutParams imgparam = null;
        if (bitmap != null) {
            imgparam = getPictureParams(ctx, bitmap);
            // Margins here and on the text views are raw pixels, not dp, so they look smaller on
            // dense screens.
            imgparam.setMargins(12, 0, 0, 0);
            img.setImageBitmap(bitmap);
            img.setLayoutParams(imgparam);
        }

        // 文字，广告描述
        String title = "";
        String desc = "";
        if (mNativeData != null) {
            title = mNativeData.getTitle();
            desc = mNativeData.getDesc();
        }

        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(ctx);
            titleView.setText(title);
            titleView.setTextSize(15);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Color.BLACK);
            titleView.getPaint().setFakeBoldText(true); // 加粗

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (density * 50 / 2 + 0.5F));
            titleParams.addRule(RelativeLayout.RIGHT_OF, img.getId());
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            titleView.setLayoutParams(titleParams);
            // Set after setLayoutParams, but it changes the same params object, so the margin
            // still applies at layout.
            titleParams.setMargins(12, 0, 0, 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            mainview.addView(titleView);

        }

        if (desc != null && !desc.isEmpty()) {
            TextView descView = new TextView(ctx);
            descView.setText(desc);
            descView.setTextSize(10);
            descView.setTextColor(Color.BLACK);
            descView.setSingleLine();
            descView.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (density * 50 / 2 + 0.5F));
            descParams.addRule(RelativeLayout.RIGHT_OF, img.getId());
            descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            descParams.setMargins(12, 0, 0, 0);
            descView.setLayoutParams(descParams);
            descView.setGravity(Gravity.CENTER_VERTICAL);
            mainview.addView(descView);
        }

        TextView adLabel = new TextView(ctx);
        // Semi-transparent dark background with light grey text marks the banner as an ad.
        adLabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adLabel.setTextColor(Color.rgb(180, 180, 180));
        adLabel.setTextSize(9);
        adLabel.setText("广告");
        RelativeLayout.LayoutParams prl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mainview.addView(adLabel, prl);

        // addAdView comes from the base class; the root must be attached before onAdShow reports
        // exposure on it.
        addAdView(bannerRootView);

        if (mNativeData != null) {
            log("mNativeData 调用曝光");
            mNativeData.onAdShow(bannerRootView);
        }

    }

    /**
     * Fits the bitmap to the screen width, then shrinks it to the banner height if taller.
     * Example: width 1080 px, density 3, bitmap 640x320: scale 1.6875 gives height 540 > 150, so
     * scale becomes 150.5 / 320 ≈ 0.470 and the result is 301x150 px.
     */
    private RelativeLayout.LayoutParams getPictureParams(Context context, Bitmap bitmap) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = (float) dm.widthPixels / bitmap.getWidth();
        float height = bitmap.getHeight() * scale;
        // The limit compared here is truncated to int, while the replacement scale uses the
        // unrounded 50dp + 0.5 value.
        if (height > (int) (dm.density * 100 / 2 + 0.5F)) {
            scale = (dm.density * 100 / 2 + 0.5F) / bitmap.getHeight();
        }
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale));
        rll.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return rll;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {
        if (bannerRootView != null) {
            bannerRootView.removeAllViews();
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }

        if (mNativeAd != null) {
            mNativeAd.destroyAd();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();

    }

    private void log(String msg) {
        // Overwrites the shared static TAG, so later messages from any instance carry this
        // config's platId.
        TAG = adPlatConfig.platId + "------Oppo Native Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
