// Stand-in for the ad network SDK's InterstitialVideoAd (com.heytap.msp.mobad.api.ad): a video ad
// that the SDK loads from AdFill and plays over the activity's content; the video ends on its own
// and the close control closes it.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

import java.util.List;

/**
 * The posId argument is ignored in this stub, so every instance answers from AdFill's one shared
 * fill, whereas the SDK's InterstitialVideoAd requests ads for the ad position that posId names.
 */
public class InterstitialVideoAd {
    private final Activity activity;
    private IInterstitialVideoAdListener listener;
    private AdFill.Ad loaded;
    private View adView;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        AdFill.load(new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                if (listener != null) {
                    loaded = ads.get(0);
                    listener.onAdReady();
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (listener != null) {
                    listener.onAdFailed(code, msg);
                }
            }
        });
    }

    /** Shows the loaded ad, once. */
    public void showAd() {
        if (loaded == null || listener == null) {
            return;
        }
        adView = AdFill.adView(activity, loaded.title, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) adView.getParent()).removeView(adView);
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        loaded = null;
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        final View playing = adView;
        AdFill.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && playing.getParent() != null) {
                    listener.onVideoPlayComplete();
                }
            }
        }, AdFill.VIDEO_MILLIS);
    }

    public void destroyAd() {
        listener = null;
    }
}
