package com.jh.oppo;

import android.view.View;

import java.util.HashMap;

/**
 * One native ad handed to the host: its content, and the host's reports of what happens to it.
 */
public class NativeAdItem {
    private final ItemListener listener;
    private HashMap<String, Object> content;

    public NativeAdItem(ItemListener listener) {
        this.listener = listener;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void onShow(View view) {
        listener.onShowNativeAd(view);
    }

    public void onClick(View view) {
        listener.onClickNativeAd(view);
    }

    public void onRemove(View view) {
        listener.onRemoveNativeAd(view);
    }

    public interface ItemListener {
        void onShowNativeAd(View view);

        void onClickNativeAd(View view);

        void onRemoveNativeAd(View view);
    }
}
