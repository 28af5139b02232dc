package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker left to right when the finger leaves the icon. */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
        stickerView.flipCurrentSticker(StickerView.FLIP_HORIZONTALLY);
    }
}
