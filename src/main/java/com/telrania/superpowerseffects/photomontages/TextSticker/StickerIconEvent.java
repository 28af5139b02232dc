package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

/** What an icon of StickerView does with a touch that started on it. */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent motionEvent);

    void onActionMove(StickerView stickerView, MotionEvent motionEvent);

    void onActionUp(StickerView stickerView, MotionEvent motionEvent);
}
