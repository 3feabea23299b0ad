// Stand-in for the ad network SDK's IInitListener (com.heytap.msp.mobad.api.listener).
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String msg);
}
