// Stand-in for the ad network SDK's NativeAd (com.heytap.msp.mobad.api.ad): loads native ads that
// the app draws, from AdFill.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores the context and posId, so every placement gets the same answer. Each load returns
 * AdFill's shared fill after a fixed delay; it makes no network request for the placement.
 */
public class NativeAd {
    private INativeAdListener listener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdFill.load(new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                List<INativeAdData> list = new ArrayList<>();
                for (AdFill.Ad ad : ads) {
                    list.add(new NativeData(ad));
                }
                if (listener != null) {
                    listener.onAdSuccess(list);
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (listener != null) {
                    listener.onAdFailed(new NativeAdError(code, msg));
                }
            }
        });
    }

    public void destroyAd() {
        listener = null;
    }
}
