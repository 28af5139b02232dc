package com.telrania.superpowerseffects.photomontages.model;

import android.app.Activity;
import android.widget.LinearLayout;

import com.telrania.superpowerseffects.photomontages.Ads.AdmobNativeAds;

/**
 * Stand-in for the AdMob native ad of the final screen: ads are not rebuilt, so, like
 * {@link AdmobNativeAds}, it puts an empty ad slot into the container and reports the ad as loaded.
 */
public class LoadNativeAds extends AdmobNativeAds {

    public LoadNativeAds(Activity activity, LinearLayout container, String adUnitId,
                         com.telrania.superpowerseffects.photomontages.presenter.NativeListener listener) {
        super(activity, container, adUnitId, listener::onNativeAdLoaded);
    }
}
