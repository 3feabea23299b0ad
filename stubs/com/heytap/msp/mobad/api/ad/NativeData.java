// Stand-in only: the native ad data that the stand-in's NativeAd and NativeAdvanceAd hand out (the
// ad network SDK's own implementation of INativeAdData and INativeAdvanceData), made from an
// AdFill.Ad.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

/**
 * onAdShow and onAdClick only add to the AdFill.Ad's counters, where the SDK reports impressions
 * and clicks to the network. No real video plays: bindMediaView starts it when the view is
 * attached and completes it after AdFill.VIDEO_MILLIS.
 */
class NativeData implements INativeAdData, INativeAdvanceData {
    private final AdFill.Ad ad;
    private INativeAdvanceInteractListener listener;
    private boolean released;

    NativeData(AdFill.Ad ad) {
        this.ad = ad;
    }

    @Override
    public String getTitle() {
        return ad.title;
    }

    @Override
    public String getDesc() {
        return ad.desc;
    }

    @Override
    public List<INativeAdFile> getImgFiles() {
        return files(ad.imageUrl);
    }

    @Override
    public List<INativeAdFile> getIconFiles() {
        return files(ad.iconUrl);
    }

    /** A fill has no logo. */
    @Override
    public INativeAdFile getLogoFile() {
        return null;
    }

    @Override
    public boolean isAdValid() {
        return ad.valid;
    }

    @Override
    public void onAdShow(View view) {
        ad.shows++;
    }

    @Override
    public void onAdClick(View view) {
        ad.clicks++;
    }

    @Override
    public void setInteractListener(INativeAdvanceInteractListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!released && listener != null) {
                        listener.onClick();
                    }
                }
            });
        }
        AdFill.whenShown(container, new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onShow();
                }
            }
        });
    }

    /** The video starts when the view is on screen and ends on its own. */
    @Override
    public void bindMediaView(Context context, MediaView mediaView, final INativeAdvanceMediaListener mediaListener) {
        AdFill.whenShown(mediaView, new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                mediaListener.onVideoPlayStart();
                AdFill.main().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            mediaListener.onVideoPlayComplete();
                        }
                    }
                }, AdFill.VIDEO_MILLIS);
            }
        });
    }

    @Override
    public void release() {
        released = true;
    }

    private static List<INativeAdFile> files(final String url) {
        if (url == null) {
            return Collections.emptyList();
        }
        return Collections.<INativeAdFile>singletonList(new INativeAdFile() {
            @Override
            public String getUrl() {
                return url;
            }
        });
    }
}
