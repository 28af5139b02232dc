/*
 * Holds a Context and passes it to PictilesUtils.isNetworkAvailable, so callers can check the
 * network without supplying one.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;

public class MyUtils {
    private final Context context;

    public MyUtils(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        return PictilesUtils.isNetworkAvailable(context);
    }
}
