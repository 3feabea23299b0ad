// Stand-in for the ad network SDK's RewardVideoAd (com.heytap.msp.mobad.api.ad): a rewarded video
// that the SDK loads from AdFill and plays over the activity's content; the video plays to its end
// on its own (then the reward), the close control closes it, and a tap opens the landing page.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.List;

public class RewardVideoAd {
    private final Context context;
    private IRewardVideoAdListener listener;
    private AdFill.Ad loaded;
    private View adView;
    private long startTime;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        AdFill.load(params.fetchTimeout, new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                if (listener != null) {
                    loaded = ads.get(0);
                    listener.onAdSuccess();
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

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * Plays the loaded video (its image file), once. A tap opens the landing page in its place; the
     * page's close control closes it. A video file that does not exist is a play error.
     */
    public void showAd() {
        if (loaded == null || listener == null) {
            return;
        }
        final AdFill.Ad ad = loaded;
        loaded = null;
        if (ad.image != null && !ad.image.isFile()) {
            listener.onVideoPlayError("no video file " + ad.image);
            return;
        }
        adView = AdFill.adView(context, ad.title, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClick(played());
                    openLandingPage();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) adView.getParent()).removeView(adView);
                if (listener != null) {
                    listener.onVideoPlayClose(played());
                }
            }
        });
        show(adView);
        startTime = SystemClock.uptimeMillis();
        listener.onVideoPlayStart();
        final View playing = adView;
        AdFill.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && playing.getParent() != null) {
                    listener.onVideoPlayComplete();
                    listener.onReward();
                }
            }
        }, AdFill.VIDEO_MILLIS);
    }

    private void openLandingPage() {
        ((ViewGroup) adView.getParent()).removeView(adView);
        adView = AdFill.adView(context, "landing page", new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) adView.getParent()).removeView(adView);
                if (listener != null) {
                    listener.onLandingPageClose();
                }
            }
        });
        show(adView);
        listener.onLandingPageOpen();
    }

    private void show(View view) {
        ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroyAd() {
        listener = null;
    }

    /** Seconds of video played, at most its length. */
    private long played() {
        return Math.min(SystemClock.uptimeMillis() - startTime, AdFill.VIDEO_MILLIS) / 1000;
    }
}
