/*
 * Requests one OPPO native advance ad, downloads its picture with Volley, and builds a 50dp-tall
 * banner from the picture, title and description, which it hands to the base class through
 * addAdView. startRequestAd validates the ids, activity, display limit and permissions, then
 * initializes the SDK on the UI thread and starts the load. adLoadListener checks the returned ad
 * and queues the picture download, and the picture callback reports success and calls
 * initBannerView. mNativeData is the state shared between the load callback and view building.
 * Each asynchronous callback re-checks isTimeOut and the activity so that late results are
 * dropped.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.jh.listener.AdDisplayConfig;
import com.jh.utils.LogUtil;
import com.pdragon.common.UserApp;
import com.pdragon.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner rendered from an OPPO native advance ad: picture on the left, title and description on the right.
 */
public class OppoNativeBannerAd extends BannerAdBase {
    /**
     * Only seeds the initial TAG; startRequestAd replaces the prefix with the configured platId.
     */
    public final static int ADPLAT_ID = 695;//平台id
    /**
     * Static, so the reassignment in startRequestAd changes the log prefix for every instance of
     * this class.
     */
    private static String TAG = ADPLAT_ID + "------Oppo Native2 Banner ";
    /**
     * Set to the first ad in onAdSuccess; initBannerView reads its texts and binds the container
     * to it.
     */
    private INativeAdvanceData mNativeData;
    /**
     * Created in initBannerView and emptied by onFinishClearCache.
     */
    private NativeAdvanceContainer bannerRootView = null;
    /**
     * Assigned before the SDK load starts, so it is already set when onAdSuccess queues the image
     * request.
     */
    private VolleySingleton singleton;

    public OppoNativeBannerAd(ViewGroup viewGroup, Context context, AdPlatConfig platConfig, AdEventListener adEventListener, AdDisplayConfig adDisplayConfig) {
        super(viewGroup, context, platConfig, adEventListener, adDisplayConfig);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "------Oppo Native2 Banner ";
        log("广告开始");
        // adIdVals holds "appId,pid": for "a,b", appId is "a" and pid is "b", and further entries
        // are ignored. Fewer than two parts makes the method return false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length >= 2) {

            final String appId = ids[0];
            final String pid = ids[1];
            log("appid : " + appId);
            log("pid : " + pid);

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)) {
                // ctx is cast to Activity here and in every callback, so it must be an Activity.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return false;
                }
                // The limit is checked with the current time in whole seconds, and a refusal ends
                // the request before any SDK work.
                if (!OppoSdkManager.getInstance().canShowBanner(System.currentTimeMillis() / 1000)) {
                    return false;
                }
                if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
                    log("no read phone state permission");
                    return false;
                }

                singleton = VolleySingleton.getInstance(UserApp.curApp());
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ad object is created and loaded only after the SDK reports a
                        // successful init.
                        OppoSdkManager.getInstance().init(ctx, appId, new OppoSdkManager.OnInitListener() {
                            @Override
                            public void onSuccess() {

                                NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(ctx, pid, adLoadListener);
                                nativeAdvanceAd.loadAd();


                            }
                        });
                    }
                });


                // true only means the request was started; the outcome arrives later through
                // notifyRequestAdSuccess or notifyRequestAdFail.
                return true;
            }
        }
        return false;
    }

    /**
     * Load results arrive here; each path ends in exactly one notify call or in a queued image
     * request.
     */
    INativeAdvanceLoadListener adLoadListener = new INativeAdvanceLoadListener() {
        @Override
        public void onAdSuccess(List<INativeAdvanceData> refs) {
            // Results that come after a timeout or after the activity starts finishing are ignored
            // without notifying anyone.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            LogUtil.LogDByDebug(TAG + " 请求成功  ");
            if (refs == null || refs.size() == 0) {
                LogUtil.LogDByDebug(TAG + " request failed");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            int size = refs.size();
            LogUtil.LogDByDebug(TAG + " request success refs.size() : " + size);

            // Only the first returned ad is used. If it is not valid, the request fails here.
            mNativeData = refs.get(0);
            if (!mNativeData.isAdValid()) {
                notifyRequestAdFail(TAG + " ad invalid");
                return;
            }
            // The picture URL prefers the first image file and falls back to the first icon file.
            String imgurl = null;
            String iconurl = null;
            List<INativeAdFile> imgFiles = mNativeData.getImgFiles();
            if (imgFiles != null && imgFiles.size() > 0) {
                INativeAdFile tempfile = imgFiles.get(0);
                if (tempfile != null) {
                    imgurl = tempfile.getUrl();
                }
            }

            log(" 请求成功  imgurl : " + imgurl);

            List<INativeAdFile> iconFiles = mNativeData.getIconFiles();
            if (iconFiles != null && iconFiles.size() > 0) {
                INativeAdFile tempfile = iconFiles.get(0);
                if (tempfile != null) {
                    iconurl = tempfile.getUrl();
                }
            }

            log(" 请求成功  iconurl : " + iconurl);
            // For example, with no image files but an icon, the icon URL is used; with neither,
            // the request fails below.
            String url = imgurl != null ? imgurl : iconurl;
            if (url == null || url.isEmpty()) {
                log(" url 为空");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            String title = mNativeData.getTitle();
            String desc = mNativeData.getDesc();

            LogUtil.LogDByDebug(TAG + " request success title : " + title);
            LogUtil.LogDByDebug(TAG + " request success desc : " + desc);

            // The request fails only when both texts are empty; a title alone or a description
            // alone is enough to render.
            if ((title == null || title.isEmpty()) && (desc == null || desc.isEmpty())) {
                LogUtil.LogDByDebug(TAG + " 文本为空，没法渲染");
                notifyRequestAdFail(TAG + " 文本为空，没法渲染");
                return;
            }

            if (url != null && !url.isEmpty()) {
                LogUtil.LogDByDebug(TAG + " 开始请求网络图片");
                // A max width and height of 0 ask Volley to decode at full size, and RGB_565 uses
                // two bytes per pixel instead of four.
                ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The download can also finish after a timeout, so the same guard is
                        // repeated here.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.LogDByDebug(TAG + " 网络图片请求失败");
                            notifyRequestAdFail(TAG + " request failed");
                        } else {
                            // Success is reported before the view exists; the banner is built and
                            // added right afterwards.
                            notifyRequestAdSuccess();
                            initBannerView(bitmap);


                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        LogUtil.LogDByDebug(TAG + " 网络图片请求失败");
                        notifyRequestAdFail(TAG + " 网络图片请求失败");
                    }
                });
                singleton.addToRequestQueue(imageRequest);
            }
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            // SDK failures are dropped under the same timeout and activity conditions as
            // successes.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // For code 1 and message "x", the reason passed on is " code : 1 error : x".
            String msgStr = " code : " + code + " error : " + errorMsg;
            log(" 请求失败 msg : " + msgStr);
            notifyRequestAdFail(msgStr);
        }
    };


    /**
     * Builds a white RelativeLayout with the picture on the left, title at the top, description at
     * the bottom and an ad label at the lower right, then wraps it in the SDK container.
     */
    private void initBannerView(Bitmap bitmap) {
        if (mNativeData == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        RelativeLayout rootView = new RelativeLayout(ctx);
        rootView.setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(ctx);
        // The fixed id lets the title and description be placed RIGHT_OF the picture.
        imageView.setId(1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootView.addView(imageView);

        // With no bitmap, the image view keeps RelativeLayout's default wrap-content params.
        if (bitmap != null) {
            RelativeLayout.LayoutParams params = getPictureParams(ctx, bitmap);
            // These margins are raw pixels, not dp.
            params.setMargins(12, 0, 0, 0);
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(params);
        }

        String title = "";
        String des = "";
        if (mNativeData != null) {
            title = mNativeData.getTitle();
            des = mNativeData.getDesc();
        }

        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(ctx);
            titleView.setText(title);
            // TextView.setTextSize takes sp, so this is 15sp.
            titleView.setTextSize(15);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Color.BLACK);
            titleView.getPaint().setFakeBoldText(true);
            // Both text rows are 25dp tall, and with top and bottom alignment together they fill
            // the 50dp banner height.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    CommonUtil.dip2px(ctx, 25));
            titleParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            titleView.setLayoutParams(titleParams);
            // Setting margins after setLayoutParams still applies, because the same params object
            // is changed before layout.
            titleParams.setMargins(12, 0, 0, 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            rootView.addView(titleView);
        }
        if (des != null && !des.isEmpty()) {
            TextView desView = new TextView(ctx);
            desView.setText(des);
            desView.setTextSize(10);
            desView.setTextColor(Color.BLACK);
            desView.setSingleLine();
            desView.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    CommonUtil.dip2px(ctx, 25));
            desParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            desParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            desParams.setMargins(12, 0, 0, 0);
            desView.setLayoutParams(desParams);
            desView.setGravity(Gravity.CENTER_VERTICAL);
            rootView.addView(desView);
        }
        // Semi-transparent dark label with grey text, pinned to the bottom-right corner.
        TextView flag = new TextView(ctx);
        flag.setBackgroundColor(Color.argb(180, 30, 30, 30));
        flag.setTextColor(Color.rgb(180, 180, 180));
        flag.setTextSize(9);
        flag.setText("广告");
        RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        flagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        flagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rootView.addView(flag, flagParams);

        // The SDK container is the view passed to bindToView, and it is the view added to the
        // banner slot.
        bannerRootView = new NativeAdvanceContainer(ctx);
        FrameLayout.LayoutParams containGroupParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(ctx, 50));
        bannerRootView.addView(rootView, containGroupParams);
        addAdView(bannerRootView);


        // Only clicks are forwarded to the base class; show and error events are only logged.
        mNativeData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                log(" setInteractListener  onClick : ");
                notifyClickAd();
            }

            @Override
            public void onShow() {
                log(" setInteractListener  onShow : ");

            }

            @Override
            public void onError(int code, String msg) {
                log(" setInteractListener  onError i : " + code + " s : " + msg);

            }


        });
        // The whole container is registered as the clickable area.
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(bannerRootView);
        mNativeData.bindToView(ctx, bannerRootView, clickViews);
    }

    // Scales the picture so its height fills the 50dp banner while keeping its aspect ratio.
    private RelativeLayout.LayoutParams getPictureParams(Context context, Bitmap bitmap) {
        int image_width = bitmap.getWidth();
        int image_height = bitmap.getHeight();
        log(" image_width : " + image_width);
        log(" image_height : " + image_height);

        // Worked example: at density 3, fm_height is 50 * 3 + 0.5 = 150.5. A 600x100 image gives
        // scale 1.505 and is sized 903x150, with the int casts truncating the fractions.
        float bannerViewH = 50;
        float density = context.getResources().getDisplayMetrics().density;
        float fm_height = bannerViewH * density + 0.5f;

        float scale = fm_height / image_height;
        log(" scale : " + scale);
        image_width = (int) (image_width * scale);
        image_height = (int) (image_height * scale);
        log(" image_width : " + image_width);
        log(" image_height : " + image_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image_width, image_height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return params;
    }

    @Override
    public void onFinishClearCache() {
        // Only the container's children are removed; the container reference itself is kept.
        if (bannerRootView != null) {
            bannerRootView.removeAllViews();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Ending on timeout goes through the inherited finish; the callbacks above check isTimeOut so
     * that late results are not reported.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Debug log prefixed with the current TAG.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
