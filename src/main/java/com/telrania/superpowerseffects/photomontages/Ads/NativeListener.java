package com.telrania.superpowerseffects.photomontages.Ads;

/**
 * Callback for screens that take the newer native ad format.
 */
public interface NativeListener {
    void onNativeAdLoadedNew();
}
