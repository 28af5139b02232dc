/*
 * Reads the active network from ConnectivityManager. getActiveNetworkInfo returns null when no
 * network is active, and the null check turns that into false.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PictilesUtils {

    /**
     * True only when an active network exists and is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
