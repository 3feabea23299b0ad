// Stand-in for the ad network SDK's INativeAdvanceMediaListener (com.heytap.msp.mobad.api.listener).
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(int code, String msg);
}
