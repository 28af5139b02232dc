package com.telrania.superpowerseffects.photomontages.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Stand-in for the interstitial ad shown before the preview screen opens: ads are not rebuilt, so
 * it shows an empty ad slot. Its Close button dismisses it, which is what callers wait for (their
 * dismiss listener moves on), also when they make it non-cancelable.
 */
public class Addialogstart extends Dialog {

    public Addialogstart(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad_slot);
        findViewById(R.id.btn_ad_close).setOnClickListener(v -> dismiss());
    }
}
