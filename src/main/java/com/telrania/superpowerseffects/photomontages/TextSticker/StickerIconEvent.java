package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

/**
 * What an icon of StickerView does with a touch that started on it. Icons that act on release
 * only (delete, flip) leave down and move to these defaults, which do nothing.
 */
public interface StickerIconEvent {

    default void onActionDown(StickerView stickerView, MotionEvent motionEvent) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent motionEvent) {
    }

    void onActionUp(StickerView stickerView, MotionEvent motionEvent);
}
