package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

/** Deletes the current sticker when the finger leaves the icon. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
        stickerView.removeCurrentSticker();
    }
}
