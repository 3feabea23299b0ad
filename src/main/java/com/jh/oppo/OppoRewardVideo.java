/*
 * Loads and shows a rewarded video through the mobile ad SDK. startRequestAd checks the
 * "appid,pid" config and permissions, initializes the SDK, then reuses or builds a RewardVideoAd
 * and loads it with a fixed fetch timeout. isLoaded needs both the listener's isloaded flag and
 * the SDK's isReady. The listener maps play events to started, completed, rewarded and closed
 * notifications. mCloseNum (-1 never started, 0 playing, 1 close reported) lets onVideoPlayClose,
 * onResume, a play error or a delayed check after the landing page report close once per play.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.jh.config.AdEventListener;
import com.jh.config.RewardVideoConfig;
import com.jh.listener.RewardVideoCallback;
import com.jh.utils.LogUtil;

public class OppoRewardVideo extends BaseRewardVideoAd{
    /**
     * Same value as the banner's id; log replaces TAG with adPlatConfig.platId anyway.
     */
    public static final int ADPLAT_ID = 636;
    private static String TAG = ADPLAT_ID + "------Oppo Video ";
    private RewardVideoAd mRewardVideoAd;
    /**
     * Set by onAdSuccess; cleared at request start and by onFinishClearCache, but not by a failure
     * or a close.
     */
    private boolean isloaded = false;
    private String mPid = null;
    private int mCloseNum = -1;
    public OppoRewardVideo(Context context, RewardVideoConfig videoAdzConfig, AdEventListener adListener,
                          RewardVideoCallback videoCallback) {
        super(context, videoAdzConfig, adListener, videoCallback);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        isloaded = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        // E.g. "123" has one field and is refused without a failure notification.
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
        if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
            log("no read phone state permission");
            // Permission failure both notifies and returns false, so the caller learns of it two
            // ways.
            notifyRequestAdFail("no read phone state permission");
            return false;
        }

        OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
            @Override
            public void onSuccess() {
                // The SDK ad object is reused while the pid is unchanged. It is rebuilt when the pid
                // differs from the last one used, or after onFinishClearCache destroyed it.
                if (mRewardVideoAd == null || !TextUtils.equals(mPid, pid)) {
                    mRewardVideoAd = new RewardVideoAd(ctx, pid, rewardListener);
                    mPid = pid;
                }

                // 30*1000 = 30000, a fixed fetch timeout that does not depend on the config.
                RewardVideoAdParams rewardVideoParams = new RewardVideoAdParams.Builder()
                        .setFetchTimeout(30*1000).build();
                mRewardVideoAd.loadAd(rewardVideoParams);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        // The show is skipped when there is no activity or it is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAd != null) {
                    log(" showAd");
                    mRewardVideoAd.showAd();
                }
            }
        });
    }

    @Override
    public void onResume() {
        log(" onResume mCloseNum : " +mCloseNum);
        // Fallback close: resuming while a play is open (0) reports close here, and the later
        // onVideoPlayClose sees 1 and skips.
        if (mCloseNum == 0) {
            mCloseNum = 1;
            notifyCloseVideoAd();
        }
    }

    @Override
    public boolean isLoaded() {
        if (mRewardVideoAd != null) {
            log("mRewardVideoAd isReady: "+ mRewardVideoAd.isReady());
        }

        // isloaded can stay true after a close, so the SDK's isReady must also hold.
        if (isloaded && mRewardVideoAd != null && mRewardVideoAd.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        // Cleared together with the ad so isLoaded returns false until a new load succeeds.
        isloaded = false;

        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroyAd();
            mRewardVideoAd = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    IRewardVideoAdListener rewardListener = new IRewardVideoAdListener() {
        @Override
        public void onAdSuccess() {

            // Late success after a timeout or once the activity is finishing is ignored.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求成功");
            isloaded = true;

            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailed(String msg) {
            log("onAdFailed 老接口");
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            // Failures are dropped only after a timeout; activity state is not checked here.
            if (isTimeOut) {
                return;
            }

            String msg = "code ： " + code + " paramString : " + errorMsg;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdClick(long position) {
            log(" 视频广告被点击");
            notifyClickAd();
        }


        @Override
        public void onVideoPlayStart() {
            log(" 播放开始");
            notifyVideoStarted();
            // Marks a play as open, arming the close checks.
            mCloseNum = 0;
        }

        @Override
        public void onVideoPlayComplete() {
            log(" 播放完成");
            notifyVideoCompleted();
        }

        @Override
        public void onVideoPlayError(String msg) {
            log(" 播放错误");
            // A play error reports start and then close, so the caller still gets a matching
            // start/close pair, and onResume or onVideoPlayClose reports no second close.
            notifyVideoStarted();
            mCloseNum = 1;
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoPlayClose(long position) {
            log(" 视频广告被关闭，当前播放进度 = " + position + " 秒");
            // -1 is accepted too, so a close with no prior play start is still reported once; e.g.
            // -1 becomes 1 and notifies.
            if (mCloseNum == 0 || mCloseNum == -1) {
                mCloseNum = 1;
                notifyCloseVideoAd();
            }
        }

        @Override
        public void onLandingPageOpen() {
            log(" 视频广告落地页打开");
        }

        @Override
        public void onLandingPageClose() {
            log(" 视频广告落地页关闭");

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            //延时检测，若仍未回调关闭则补发关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCloseNum == 0) {
                        mCloseNum = 1;
                        notifyCloseVideoAd();
                    }
                }
            }, 1000);
        }

        @Override
        public void onReward(Object... data) {
            log(" 获得奖励");
            notifyVideoRewarded("");
        }
    };

    private void log(String msg){
        TAG = adPlatConfig.platId + "------Oppo Video ";
        LogUtil.LogDByDebug(TAG+msg);
    }

}
