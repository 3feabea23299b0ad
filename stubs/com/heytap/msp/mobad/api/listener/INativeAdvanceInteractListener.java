// Stand-in for the ad network SDK's INativeAdvanceInteractListener (com.heytap.msp.mobad.api.listener).
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int code, String msg);
}
