/*
 * Requests and shows a splash ad through the mobile ad SDK. startRequestAd checks the "appid,pid"
 * config, the activity and permissions, then on the UI thread initializes the SDK and constructs a
 * SplashAd. Its params hold a fetch timeout from the config plus the app's name and description.
 * No separate load call is made; results come through splashListener. Success is reported only
 * when the ad shows, and isLoad then keeps requestTimeOut from finishing. On dismissal the topmost
 * content child is removed and close is reported.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.jh.config.AdEventListener;
import com.jh.config.AdzConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;
import com.pdragon.common.UserApp;
import com.pdragon.common.ct.ResourceUtil;

public class OppoSplash extends BaseSplashAd{
    public static final int ADPLAT_ID = 636;
    private static String TAG = ADPLAT_ID + "------Oppo Splash ";
    private SplashAd mSplashAd;
    /**
     * Set when the ad shows; reset at each request start.
     */
    private boolean isLoad = false;
    ISplashAdListener splashListener = new ISplashAdListener() {
        @Override
        public void onAdShow() {
            // With no separate ready callback, a show reports both request success and display.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 展示广告");
            isLoad = true;
            notifyRequestAdSuccess();
            notifyShowAd();
        }

        // This overload only logs the transport data.
        @Override
        public void onAdShow(String transportData) {
            log(" onAdShow :" +transportData);
        }

        @Override
        public void onAdFailed(String msg) {
            log("onAdFailed 老接口");
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "code ： " + code + " paramString : " + errorMsg;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
            // After reporting the failure, the listener field is cleared and the ad destroyed.
            onFinishClearCache();
        }

        @Override
        public void onAdClick() {
            log(" 点击广告");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log(" 广告关闭");

            // The try covers only posting the Runnable; an exception inside run occurs later on
            // the UI thread and is not caught here.
            try {
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View decorView = ((Activity) ctx).getWindow().getDecorView();
                        ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);

                        // Keeps at least one child: with 2 children, index 1, the last added and
                        // drawn on top, is removed.
                        if (contentView.getChildCount() > 1) {
                            log("removeTopView");
                            contentView.removeViewAt(contentView.getChildCount() - 1);
                        }
                    }
                });
            } catch (Exception e) {
                log(e.getMessage());
            }

            // Off the UI thread, close is notified before the posted removal runs; on the UI
            // thread runOnUiThread runs it at once, so removal comes first.
            notifyCloseAd();
        }
    };

    public OppoSplash(ViewGroup adParent, Context context, AdzConfig adzConfig, AdEventListener adListener,
                       AdCallback callback) {
        super(adParent, context, adzConfig, adListener, callback);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        isLoad = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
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
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OppoSdkManager.getInstance().init(ctx, appid, new OppoSdkManager.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        // skipOutTime is in seconds: 3.5 gives 3500; the int cast drops any
                        // fraction of a millisecond.
                        int fetchTimeout = (int) (adzConfig.skipOutTime*1000.0);

                        try {
                            SplashAdParams splashParams = new SplashAdParams.Builder()
                                    .setFetchTimeout(fetchTimeout)
                                    .setTitle(getAppName(ctx))
                                    .setDesc(getAppDesc())
                                    .build();

                            // Building the SplashAd with the listener and params starts the
                            // request; no loadAd call follows.
                            mSplashAd = new SplashAd((Activity) ctx, pid, splashListener, splashParams);
                        } catch (Exception e) {
                            log("开屏初始化失败:" + e.toString());
                            notifyRequestAdFail(e.toString());
                        }
                    }
                });
            }
        });
        return true;
    }

    private String getAppName(Context context) {
        ApplicationInfo info = null;
        PackageManager pkgMgr = null;
        try {
            pkgMgr = context.getPackageManager();
            String pkgName = UserApp.getAppPkgName(context);
            // The package name comes from UserApp; a lookup failure is swallowed.
            info = pkgMgr.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pkgMgr.getApplicationLabel(info);
    }

    /**
     * 开屏参数中使用的应用描述
     */
    private String getAppDesc() {
        String desc = null;
        // -1 means no string resource named app_desc exists.
        int descId = ResourceUtil.getResourceId("string","app_desc");
        if(-1 != descId) {
            desc = ctx.getResources().getString(descId);
        }

        if(desc == null || desc.length() == 0) {
            // With no description, a fixed text is chosen by whether the app is a game.
            desc = (UserApp.curApp().isGameApp() ? "游戏创造快乐" : "完美应用，您的生活助手");
        }
        return desc;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache  ");
        if (splashListener != null) {
            splashListener = null;
        }
        // Destroying the ad and dropping its reference ends this request's SDK object.
        if (mSplashAd != null) {
            mSplashAd.destroyAd();
            mSplashAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Once the ad has shown, a timeout changes nothing.
        if (isLoad) {
            // 已经请求成功不再处理该逻辑
            return;
        }
        finish();
    }

    private void log(String msg){
        // TAG is static, so the last log call's platId is shared by every instance.
        TAG = adPlatConfig.platId + "------Oppo Splash ";
        LogUtil.LogDByDebug(TAG+msg);
    }

}
