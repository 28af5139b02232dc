package com.telrania.superpowerseffects.photomontages.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Stand-in for an AdMob native ad loader: ads are not rebuilt, so it puts an empty ad slot into
 * the container and reports the ad as loaded. The ad unit id names the real ad unit and is not
 * used.
 */
public class AdmobNativeAds {
    private final LinearLayout container;
    private final View adSlot;

    public AdmobNativeAds(Activity activity, LinearLayout container, String adUnitId, NativeListener listener) {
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

    public interface NativeListener {
        void onNativeAdLoaded();
    }
}
