package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * An item of a StickerView. Its content lies in (0, 0)-(width, height) of its own coordinates, and
 * its Matrix places it on the view. A flip mirrors the content inside those bounds, so the corners
 * (and the icons drawn on them) stay where they are.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /** Toggles one flip; direction is StickerView.FLIP_HORIZONTALLY or StickerView.FLIP_VERTICALLY. */
    void flip(int direction) {
        if (direction == StickerView.FLIP_HORIZONTALLY) {
            flippedHorizontally = !flippedHorizontally;
        } else {
            flippedVertically = !flippedVertically;
        }
    }

    /** Applies the matrix and the flips to the canvas, so draw can work in sticker coordinates. */
    protected void concatMatrix(Canvas canvas) {
        canvas.concat(matrix);
        canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
    }

    /** Corners on the view, in the order left-top, right-top, left-bottom, right-bottom (x, y each). */
    float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Whether the view point (x, y) falls on this sticker, however it is moved, scaled or rotated. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
