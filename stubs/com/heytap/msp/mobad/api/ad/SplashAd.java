// Stand-in for the ad network SDK's SplashAd (com.heytap.msp.mobad.api.ad): a splash that the SDK
// loads from AdFill and draws over the activity's content at once; its close control dismisses it.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import java.util.List;

public class SplashAd {
    private ISplashAdListener listener;

    /**
     * In this stub posId is ignored and every splash comes from AdFill, showing only the params'
     * title and description, while the SDK requests its ad for that position.
     */
    public SplashAd(final Activity activity, String posId, ISplashAdListener splashListener, final SplashAdParams params) {
        listener = splashListener;
        AdFill.load(params.fetchTimeout, new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                if (listener == null) {
                    return;
                }
                activity.addContentView(AdFill.adView(activity, params.title + "\n" + params.desc, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdShow();
            }

            @Override
            public void fail(int code, String msg) {
                if (listener != null) {
                    listener.onAdFailed(code, msg);
                }
            }
        });
    }

    public void destroyAd() {
        listener = null;
    }
}
