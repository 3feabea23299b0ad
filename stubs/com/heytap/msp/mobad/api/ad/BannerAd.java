// Stand-in for the ad network SDK's BannerAd (com.heytap.msp.mobad.api.ad): a banner that the SDK
// loads from AdFill and draws; it reports its show once on screen, refreshes itself while shown,
// and its close control hides it.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

import java.util.List;

/**
 * The posId argument is ignored in this stub, so every banner loads from AdFill's one shared fill,
 * whereas the SDK's BannerAd requests ads for the ad position that posId names.
 */
public class BannerAd {
    public static final long REFRESH_MILLIS = 30000;

    private final Activity activity;
    private IBannerAdListener listener;
    private View adView;

    public BannerAd(Activity activity, String posId) {
        this.activity = activity;
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdFill.load(new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                if (listener == null) {
                    return;
                }
                if (adView == null) {
                    adView = AdFill.adView(activity, ads.get(0).title, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClick();
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }
                    });
                    AdFill.whenShown(adView, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }
                    });
                }
                listener.onAdReady();
                AdFill.main().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adView.isShown()) {
                            loadAd();
                        }
                    }
                }, REFRESH_MILLIS);
            }

            @Override
            public void fail(int code, String msg) {
                if (listener != null) {
                    listener.onAdFailed(code, msg);
                }
            }
        });
    }

    public View getAdView() {
        return adView;
    }
}
