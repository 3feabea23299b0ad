/*
 * Requests native ads from the ad SDK and turns each returned ad into a NativeAdItem whose content
 * map the caller can render. startRequestAd reads an app id and a placement id from the config and
 * checks the activity and permissions. It then initializes the SDK through OppoSdkManager on the
 * UI thread and loads a NativeAd whose results reach mNativeAdListener. That listener reports
 * success with the item list, or failure, through the base class notify methods, and drops results
 * that arrive after a timeout. onFinishClearCache destroys the loaded ad and drops the listener.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.jh.config.AdEventListener;
import com.jh.config.NativeAdConfig;
import com.jh.listener.NativeAdCallback;
import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OppoNativeAd extends BaseNativeAd {

    public final static int ADPLAT_ID = 636;
    private NativeAd mNativeAd;
    private static String TAG = ADPLAT_ID + "------Oppo Native ";

    public OppoNativeAd(Context context, NativeAdConfig adPlatConfig, AdEventListener adListener, NativeAdCallback callback) {
        super(context, adPlatConfig, adListener, callback);
    }

    @Override
    public boolean startRequestAd(int count) {
        log("广告开始");
        // adIdVals holds at least two comma-separated parts, app id first and placement id second;
        // for example "a1,p2" gives appid a1 and pid p2, while a value with no comma yields one
        // part and the request is refused.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }

        String appid = ids[0];
        String pid = ids[1];
        log(" appid : " + appid);
        log(" pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and below, so this class needs an Activity context; a
        // finishing activity refuses the request before any SDK work starts.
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
                        mNativeAd = new NativeAd(ctx, pid, mNativeAdListener);
                        mNativeAd.loadAd();
                    }
                });
            }
        });
        return true;
    }

    @Override
    public void onFinishClearCache() {
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroyAd();
            mNativeAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    /**
     * Success and onAdFailed results are ignored once isTimeOut is set or the activity is
     * finishing, so a late SDK callback cannot report an outcome after requestTimeOut has given
     * up.
     */
    private INativeAdListener mNativeAdListener = new INativeAdListener() {
        @Override
        public void onAdSuccess(final List<INativeAdData> refs) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (null != refs && refs.size() != 0) {
                log(" 请求成功  refs.size() : " + refs.size());
                List<NativeAdItem> adItems = new ArrayList<>();
                // Every returned ad becomes one item; its show and click callbacks first notify
                // the base class and then pass the view to that same ad data so the SDK records
                // the impression or click.
                for (final INativeAdData adData : refs) {


                    NativeAdItem adItem = new NativeAdItem(new NativeAdItem.ItemListener() {
                        @Override
                        public void onShowNativeAd(View view) {
                            log(" onShowNativeAd : ");
                            notifyShowAd();
                            adData.onAdShow(view);

                        }

                        @Override
                        public void onClickNativeAd(View view) {
                            log(" onClickNativeAd : ");
                            notifyClickAd();
                            adData.onAdClick(view);

                        }

                        @Override
                        public void onRemoveNativeAd(View view) {

                        }
                    });

                    String imgUrl = null;
                    List<INativeAdFile> imgFiles = adData.getImgFiles();
                    if (imgFiles != null && imgFiles.size() > 0) {
                        INativeAdFile imgFile = imgFiles.get(0);
                        if (imgFile != null) {
                            imgUrl = imgFile.getUrl(); //图片地址
                        }
                    }
                    log(" 请求成功  imgurl : " + imgUrl);

                    String iconUrl = null;
                    List<INativeAdFile> iconFiles = adData.getIconFiles();
                    if (iconFiles != null && iconFiles.size() > 0) {
                        INativeAdFile iconFile = iconFiles.get(0);
                        if (iconFile != null) {
                            iconUrl = iconFile.getUrl(); //图标地址
                        }
                    }
                    log(" 请求成功  iconurl : " + iconUrl);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ration_name", "Oppo");
                    map.put("title", adData.getTitle());
                    map.put("sub_title", adData.getDesc());
                    map.put("click_url", "");
                    map.put("click_type", "10");
                    map.put("rating", "");
                    // The main image falls back to the icon: an ad with no image files but an icon
                    // URL gets that icon URL as img_url, and both are null when neither list has a
                    // usable first entry.
                    map.put("img_url", imgUrl != null ? imgUrl : iconUrl);
                    map.put("icon_url", iconUrl);
                    map.put("company", "Oppo");
                    adItem.setContent(map);
                    adItems.add(adItem);
                }
                notifyRequestAdSuccess(adItems);
            } else {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
            }
        }

        @Override
        public void onAdFailed(NativeAdError adError) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = " code : " + adError.getCode() + " msg : " + adError.getMsg();
            log(msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdError(NativeAdError adError, INativeAdData adData) {
            if (isTimeOut) {
                return;
            }
            String msg = " code : " + adError.getCode() + " msg : " + adError.getMsg();
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

    };

    /**
     * TAG is rebuilt from the config's platId on every call, so logged lines carry the configured
     * platform id rather than ADPLAT_ID.
     */
    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Oppo Native ";
        LogUtil.LogDByDebug(TAG + msg);
    }

}
