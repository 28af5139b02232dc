/*
 * Handles touch events on a sticker's zoom icon. Each move event is passed to
 * StickerView.zoomAndRotateCurrentSticker, and on release the view's operation listener, if set,
 * is told the current sticker finished zooming. Press does nothing.
 */
package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {

    public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {
    }

    public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {
        stickerView.zoomAndRotateCurrentSticker(motionEvent);
    }

    public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
