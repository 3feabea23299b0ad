/*
 * Loads and shows an interstitial video through the mobile ad SDK. startRequestAd checks the
 * "appid,pid" config, the activity and permissions, initializes the SDK and in onSuccess builds
 * and loads an InterstitialVideoAd. The listener sets isRequestSuccess, which isLoaded returns,
 * and startShowAd shows the ad on the UI thread. mCloseNum makes onAdClose and onResume report one
 * close per show: -1 before any show, 0 shown and not yet closed, 1 close reported.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;

public class OppoInterstitialVideo extends BaseInterstitialAd{
    public static final int ADPLAT_ID = 694;
    private static String TAG = ADPLAT_ID + "------Oppo Video Inters ";
    private InterstitialVideoAd  mInterstitialAd;
    /**
     * True from onAdReady until a failure, onAdClose or the next request start.
     */
    private boolean isRequestSuccess = false;
    /**
     * Last pid an ad was built with.
     */
    private String mPid = null;
    private int mCloseNum = -1;

    public OppoInterstitialVideo(Context context, AdPlatConfig adPlatConfig,
                            AdEventListener adListener, AdCallback adCallback) {
        super(context, adPlatConfig, adListener, adCallback);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        isRequestSuccess = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        // A config without a second field, e.g. "123", refuses silently; only the permission check
        // below also notifies a failure.
        if (ids.length < 2) {
            return false;
        }

        String appid = ids[0];
        String pid = ids[1];
        log("appid : "+appid);
        log("pid : "+pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
            log("no read phone state permission");
            notifyRequestAdFail("no read phone state permission");
            return false;
        }

        // Nothing loads until onSuccess runs, so true only means the request was started.
        OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
            @Override
            public void onSuccess() {
                // A new SDK ad is created on every request, and the previous ad is destroyed first.
                if (! TextUtils.equals(mPid, pid)) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.destroyAd();
                    }
                    mInterstitialAd = new InterstitialVideoAd((Activity)ctx, pid, interstitialListener);
                    mPid = pid;
                } else {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.destroyAd();
                    }
                    mInterstitialAd = new InterstitialVideoAd((Activity)ctx, pid, interstitialListener);
                }
                // Loads whichever ad the branch above just built.
                mInterstitialAd.loadAd();
            }
        });
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Dropping the reference makes a later startShowAd do nothing until a new request builds
        // an ad.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroyAd();
            mInterstitialAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }


        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Covers a show after onFinishClearCache or before SDK init succeeded, when no ad
                // exists.
                if (mInterstitialAd != null) {
                    mInterstitialAd.showAd();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Reports the listener's flag only; the SDK is not asked.
        log(" isLoaded isRequestSuccess ： " + isRequestSuccess);
        return isRequestSuccess;
    }

    @Override
    public void onResume() {
        log(" onResume mCloseNum ： " + mCloseNum);
        // Fallback close: if the activity resumes after a show (mCloseNum 0) before onAdClose,
        // close is reported here and the later onAdClose sees 1 and skips.
        if (mCloseNum == 0) {
            mCloseNum = 1;
            notifyCloseAd();
        }
    }

    IInterstitialVideoAdListener interstitialListener = new IInterstitialVideoAdListener() {
        @Override
        public void onAdReady() {
            // Only the activity state is checked here; after a timeout, finish has already
            // destroyed the ad, so no late ready callback arrives.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求成功  ");
            // Set before notifying so isLoaded already returns true inside success handlers.
            isRequestSuccess = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdShow() {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 展示广告  ");
            // 0 arms close reporting for onAdClose or onResume, whichever comes first.
            mCloseNum = 0;
            notifyShowAd();
        }

        // This overload ignores failures; only the (code, message) overload reports them.
        @Override
        public void onAdFailed(final String msg) {
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            String msg = "code ： " + code + " paramString : " + errorMsg;
            log(" 请求失败 msg : " + msg);
            // Unlike ready, failure is reported regardless of activity state.
            isRequestSuccess = false;
            notifyRequestAdFail(msg);
        }


        @Override
        public void onAdClick() {
            log(" onAdClick  ");
            notifyClickAd();
        }

        @Override
        public void onVideoPlayComplete() {
            log(" onVideoPlayComplete  ");
        }

        @Override
        public void onAdClose() {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A closed ad no longer counts as loaded; a new request is needed.
            isRequestSuccess = false;

            log(" 关闭广告 mCloseNum : " + mCloseNum);
            if (mCloseNum == 0) {
                mCloseNum = 1;
                notifyCloseAd();
            }
        }
    };

    private void log(String msg){
        TAG = adPlatConfig.platId + "------Oppo Video Inters ";
        LogUtil.LogDByDebug(TAG+msg);
    }

}
