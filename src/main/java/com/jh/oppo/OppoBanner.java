/*
 * Loads a banner through the mobile ad SDK and places its view centered in the host container.
 * startRequestAd checks the "appid,pid" config string, the activity, a rate check from
 * OppoSdkManager and a permission check. It then initializes the SDK on the UI thread and loads a
 * new BannerAd whose listener reports to the base class. Close times sent to
 * OppoSdkManager.setBannerCloseTime go to the same manager that canShowBanner asks on later
 * requests.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.jh.config.AdEventListener;
import com.jh.config.BannerConfig;
import com.jh.listener.AdDisplayConfig;
import com.jh.utils.LogUtil;

/**
 * Banner adapter. mBannerRequestBack lets only the first ready or failed callback of each load
 * count. mBannerFinish stops close time from being recorded once the banner is finished.
 */
public class OppoBanner extends BannerAdBase{

    /**
     * Only seeds TAG; log rebuilds the static TAG from adPlatConfig.platId on every call, so
     * logged ids come from config.
     */
    public static final int ADPLAT_ID = 636;
    private static String TAG = ADPLAT_ID + "------Oppo Banner ";
    private BannerAd mBannerAd;
    /**
     * Reset to false at the start of each request; set true by onFinishClearCache and by a failed
     * load.
     */
    private boolean mBannerFinish = false;
    private boolean mBannerRequestBack = false;

    public OppoBanner(ViewGroup adContainer, Context context, BannerConfig adPlatConfig, AdEventListener adListener,
                      AdDisplayConfig adDisplayConfig) {
        super(adContainer, context, adPlatConfig, adListener, adDisplayConfig);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        // Expects "appid,pid": "123,456" gives appid "123" and pid "456", and later fields are
        // ignored. "123," splits to one element because String.split drops trailing empty strings,
        // so it is refused.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : "+ids);
        mBannerFinish = false;
        if (ids.length < 2){
            return false;
        }
        final String appid = ids[0];
        final String pid = ids[1];
        log("appid : "+appid);
        log("pid : "+pid);
        // ",456" splits to ["", "456"], so an empty appid is refused here.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)){
            return false;
        }
        // Precondition: ctx must be an Activity, since it is cast for isFinishing and
        // runOnUiThread.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Time is passed in whole seconds, the same unit onAdClose uses for setBannerCloseTime.
        if (!OppoSdkManager.getInstance().canShowBanner(System.currentTimeMillis()/1000)) {
            log("canShowBanner false : ");
            return  false;
        }
        if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
            log("no read phone state permission");
            return  false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The load starts only inside onSuccess, so returning true below means the request
                // was started, not that an ad arrived.
                OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        log(" loadAd");
                        // Cleared just before loading so the first ready or failed callback of
                        // this new load is the one that counts.
                        mBannerRequestBack = false;
                        mBannerAd = new BannerAd((Activity)ctx,pid);
                        mBannerAd.setAdListener(bannerListener);
                        mBannerAd.loadAd();
                    }
                });
            }
        });
        return true;
    }

    @Override
    public void onFinishClearCache() {
        // Set before anything else so a close callback that still arrives records no close time.
        mBannerFinish = true;
        if(bannerListener != null){
            bannerListener = null;
        }
        log(" onFinishClearCache ");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBannerAd != null){
                    mBannerAd.setAdListener(null);
                    mBannerAd = null;
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    IBannerAdListener bannerListener = new IBannerAdListener() {
        @Override
        public void onAdReady() {
            // Ready callbacks arriving after a timeout or once the activity is finishing are
            // ignored.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" onAdReady mBannerRequestBack : " + mBannerRequestBack);

            if (mBannerRequestBack) {
                //已回调过，仅上报请求
                reportRequest();
                return;
            }


            mBannerRequestBack = true;


            log(" 请求成功 ");

            // Success is reported first; attaching the view is posted to the UI thread and runs
            // afterwards.
            notifyRequestAdSuccess();
            hideCloseBtn();



            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout mbannerLayout = new RelativeLayout(ctx);
                    RelativeLayout.LayoutParams layoutParamsbannerChild = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The ad view may still sit in a wrapper from an earlier ready. addView throws
                    // if the child already has a parent, so it is detached first.
                    if(mBannerAd.getAdView().getParent()!=null){
                        ((ViewGroup)mBannerAd.getAdView().getParent()).removeView(mBannerAd.getAdView());
                    }
                    mbannerLayout.addView(mBannerAd.getAdView(), layoutParamsbannerChild);
                    layoutParamsbannerChild
                            .addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    if (rootView != null) {
                        // Clears the previous wrapper so rootView holds only this banner.
                        rootView.removeAllViews();
                        rootView.addView(mbannerLayout, layoutParamsbannerChild);
                    }
                }
            });
        }

        @Override
        public void onAdShow() {
            log("  onAdShow : " );
            notifyShowAd();
            log(" 展示广告 ");
        }

        @Override
        public void onAdClose() {
            log(" 关闭广告 "  );
            notifyCloseAd();

            // Once finished, by clear or by a failed load, a close no longer updates the close
            // time.
            if (!mBannerFinish) {
                OppoSdkManager.getInstance().setBannerCloseTime(System.currentTimeMillis()/1000);
            }
        }

        @Override
        public void onAdClick() {
            log(" 点击广告");
            notifyClickAd();
        }

        @Override
        public void onAdFailed(String msg) {
            // This overload only logs; failures are reported through the (code, message) overload.
            log("onAdFailed 老接口");
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A failure after this load already reported ready or failure is dropped.
            if (mBannerRequestBack) {
                return;
            }

            mBannerRequestBack = true;

            String msg = "code ： " + code + " paramString : " + errorMsg;
            log(" 请求失败 msg : " + msg);
            // A failed load counts as finished, so a later close records no close time.
            mBannerFinish = true;
            notifyRequestAdFail(msg);
        }
    };

    private void log(String msg){
        TAG = adPlatConfig.platId + "------Oppo Banner ";
        LogUtil.LogDByDebug(TAG+msg);
    }

}
