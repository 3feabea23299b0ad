/*
 * Process-wide singleton that tracks SDK initialisation, banner refresh timing and the permission
 * check done before requests. init starts the SDK on the first call with a context and a non-empty
 * app id. Right after starting it, init marks the SDK initialised, saves the app id in shared
 * preferences and runs the queued callbacks. Later calls run their callback at once.
 */
package com.jh.oppo;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.jh.utils.LogUtil;
import com.pdragon.common.UserApp;

import java.util.ArrayList;
import java.util.List;

public class OppoSdkManager {
	/**
	 * Set after the first start so that MobAdManager.init runs once per process.
	 */
	boolean sdkInitStarted = false;
	private static OppoSdkManager mSdkManager;
	private static String TAG = "OppoSdkManager";

	/**
	 * Refresh interval of 120, in whatever unit the caller passes to canShowBanner and
	 * setBannerCloseTime.
	 */
	private static long BANNER_UPDATE_TIME = 2 * 60; // 进行刷新的间隔

	public static OppoSdkManager getInstance() {
		if(mSdkManager == null){
			synchronized (OppoSdkManager.class){
				if(mSdkManager == null){
					mSdkManager = new OppoSdkManager();
				}
			}
		}

		return mSdkManager;
	}

	private long mBannerCloseTime = 0;
	boolean initSuccess = false;
	/**
	 * Listeners queued until initialisation; they are run when the SDK is first started.
	 */
	List<OnInitListener> pendingCallbacks = new ArrayList<>();
	public boolean isInitSuccess(){
		return initSuccess;
	}

	public void init(Context context, String appid, OnInitListener onInitListener){

		// A null context or an empty app id is ignored, and the listener is never called.
		if (context == null || TextUtils.isEmpty(appid)) {
			return;
		}

		if(initSuccess){
			if (onInitListener != null) {
				onInitListener.onSuccess();
			}
			return;
		}

		if(onInitListener != null){
			pendingCallbacks.add(onInitListener);
		}
		if(!sdkInitStarted) {

			final long startTime = System.currentTimeMillis();
			InitParams params = new InitParams.Builder()
					.build();
			LogUtil.LogDByDebug("init SDK");
			// The SDK callbacks only log the elapsed milliseconds; they do not change initSuccess.
			MobAdManager.getInstance().init(context, appid, params, new IInitListener() {
				@Override
				public void onSuccess() {
					LogUtil.LogDByDebug("init SDK onSuccess time : " + (System.currentTimeMillis() - startTime));

				}

				@Override
				public void onFailed(String msg) {
					LogUtil.LogDByDebug("init SDK onFail time : " + (System.currentTimeMillis() - startTime));
				}
			});
			initSuccess = true;
			// MODE_PRIVATE is 0, so the mode is MODE_MULTI_PROCESS. commit writes synchronously
			// before the callbacks run.
			SharedPreferences.Editor e = context.getSharedPreferences("oppoAppid", Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE).edit();
			e.putString("key_oppo_appid", appid);
			e.commit();
			for (OnInitListener pendingCallback : pendingCallbacks) {
				pendingCallback.onSuccess();
			}
			sdkInitStarted = true;
		}
	}

	/**
	 * True when strictly more than BANNER_UPDATE_TIME has passed since the last close. With a
	 * close time of 1000, 1121 gives true and 1120 gives false.
	 */
	public boolean canShowBanner(long curTime){

		LogUtil.LogDByDebug("canShowBanner time : " + curTime);
		LogUtil.LogDByDebug("canShowBanner mBannerCloseTime : " + mBannerCloseTime);

		if((curTime - mBannerCloseTime) > BANNER_UPDATE_TIME){
			return true;
		}

		return false;
	}

	public void setBannerCloseTime(long mBannerCloseTime) {
		this.mBannerCloseTime = mBannerCloseTime;
	}

	/**
	 * On API 23 and later, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must both be granted. On
	 * API 22 and earlier it always returns true.
	 */
	public boolean hasNecessaryPMSGranted() {
		if (Build.VERSION.SDK_INT > 22) {
			if (ActivityCompat.checkSelfPermission(UserApp.curApp(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(UserApp.curApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public interface OnInitListener{
		void onSuccess();
	}
}
