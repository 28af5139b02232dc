package com.telrania.superpowerseffects.photomontages.presenter;

/**
 * Told by LoadNativeAds when its native ad is in place.
 */
public interface NativeListener {
    void onNativeAdLoaded();
}
