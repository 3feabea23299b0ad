// Stand-in for the ad network SDK's NativeAdvanceAd (com.heytap.msp.mobad.api.ad): loads native
// advance ads that the app draws, from AdFill.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.AdFill;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores the context and posId, so every placement gets the same answer. Each load returns
 * AdFill's shared fill after AdFill.LOAD_MILLIS; it makes no request for the placement.
 */
public class NativeAdvanceAd {
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdFill.load(new AdFill.Answer() {
            @Override
            public void fill(List<AdFill.Ad> ads) {
                List<INativeAdvanceData> list = new ArrayList<>();
                for (AdFill.Ad ad : ads) {
                    list.add(new NativeData(ad));
                }
                listener.onAdSuccess(list);
            }

            @Override
            public void fail(int code, String msg) {
                listener.onAdFailed(code, msg);
            }
        });
    }
}
