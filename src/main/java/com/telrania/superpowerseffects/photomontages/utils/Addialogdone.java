package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;

/**
 * Stand-in for the interstitial ad shown when an editing step is done, before the next screen
 * opens: ads are not rebuilt, so, like {@link Addialogstart}, it shows an empty ad slot whose
 * Close button dismisses it.
 */
public class Addialogdone extends Addialogstart {

    public Addialogdone(Context context) {
        super(context);
    }
}
