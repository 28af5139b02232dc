package com.telrania.superpowerseffects.photomontages.model;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.presenter.NativeListener;

/**
 * Stand-in for the AdMob native ad of the final screen: ads are not rebuilt, so it puts an empty
 * ad slot into the container and reports the ad as loaded. The ad unit id names the real ad
 * unit and is not used.
 */
public class LoadNativeAds {
    private final LinearLayout container;
    private final View adSlot;

    public LoadNativeAds(Activity activity, LinearLayout container, String adUnitId, NativeListener listener) {
        this.container = container;
        adSlot = activity.getLayoutInflater().inflate(R.layout.ad_slot, container, false);
        container.addView(adSlot);
        listener.onNativeAdLoaded();
    }

    /**
     * Takes the ad slot out of its container.
     */
    public void destroyAds() {
        container.removeView(adSlot);
    }
}
