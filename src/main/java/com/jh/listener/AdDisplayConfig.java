package com.jh.listener;

/**
 * What a banner adapter tells the host.
 */
public interface AdDisplayConfig extends AdCallback {
    /** One more request was made to the network. */
    void onRequestAd();

    /** The banner has a close button of its own, so the host hides its own. */
    void onHideCloseBtn();
}
