package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker upside down when the finger leaves the icon. */
public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
        stickerView.flipCurrentSticker(StickerView.FLIP_VERTICALLY);
    }
}
