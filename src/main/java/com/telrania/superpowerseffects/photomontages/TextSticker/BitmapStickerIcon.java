package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Icon drawn centred on one corner of the current sticker. The gravity picks the corner: 0 left-top,
 * 1 right-top, 2 left-bottom, 3 right-bottom. Touches on it go to its StickerIconEvent.
 */
public class BitmapStickerIcon implements StickerIconEvent {

    private static final float RADIUS = 30f;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Moves the icon onto its corner of the sticker's mapped bound points. */
    void placeAt(float[] boundPoints) {
        x = boundPoints[gravity * 2];
        y = boundPoints[gravity * 2 + 1];
    }

    void draw(Canvas canvas) {
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        return Math.hypot(px - x, py - y) <= RADIUS;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {
        iconEvent.onActionDown(stickerView, motionEvent);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {
        iconEvent.onActionMove(stickerView, motionEvent);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
        iconEvent.onActionUp(stickerView, motionEvent);
    }
}
