package com.telrania.superpowerseffects.photomontages.presenter;

/**
 * Receives taps on the more-apps grid with the store link of the tapped app.
 */
public interface RvMoreAppsResponseListener {
    void onRvMoreAppsItemClick(String link);
}
