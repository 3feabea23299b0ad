/*
 * At application start, initialises the ad SDK when the listener's platform id matches one of the
 * five ad classes listed, taking the app id from the first comma-separated field of adIdVals. No
 * callback is passed, because each ad request calls init with its own.
 */
package com.jh.oppo;

import android.app.Application;

import com.jh.config.AdEventListener;
import com.jh.utils.LogUtil;

public class OppoSdkAppInit extends BaseAppInit {

	private static String TAG = "OppoSdkApp";
	@Override
	public void initAppPlatID(Application application,
			AdEventListener adListener) {

		int adPlatId = adListener.platId;
		if (adPlatId == OppoBanner.ADPLAT_ID
				|| (adPlatId == OppoNativeSplash.ADPLAT_ID)
				|| (adPlatId == OppoNativeBannerAd.ADPLAT_ID)
				|| (adPlatId == OppoInterstitialVideo.ADPLAT_ID)
				|| (adPlatId == OppoNativeVideoInters.ADPLAT_ID)) {

			String[] values = adListener.adIdVals.split(",");
			// 第一个值为appID
			String appid = values[0];
			LogUtil.LogDByDebug(TAG+" initApp appid : "+appid);
			OppoSdkManager.getInstance().init(application.getBaseContext(), appid, null);
		}
	}

}
