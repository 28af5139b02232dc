package com.telrania.superpowerseffects.photomontages.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Progress dialog shown while a download runs; the caller dismisses it when the work is done.
 * Stand-in for its native ad: ads are not rebuilt, so below the spinner is an empty ad slot.
 */
public class ProgressDialogWithNativeAd extends Dialog {

    public ProgressDialogWithNativeAd(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_ad);
    }
}
