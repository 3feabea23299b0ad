// Stand-in for the ad network SDK's INativeAdData (com.heytap.msp.mobad.api.params): a native ad
// that the app draws; the app reports its impression and clicks.
package com.heytap.msp.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    String getTitle();

    String getDesc();

    List<INativeAdFile> getImgFiles();

    List<INativeAdFile> getIconFiles();

    boolean isAdValid();

    void onAdShow(View view);

    void onAdClick(View view);
}
