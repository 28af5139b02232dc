package com.telrania.superpowerseffects.photomontages.utils;

import android.graphics.PointF;

/**
 * A 2D vector on top of PointF, used for the span between two fingers.
 */
public class Vector2D extends PointF {

    /**
     * Signed angle in degrees (-180 to 180) turning vector1 onto vector2; positive is clockwise on
     * screen, as View.setRotation counts it.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double cross = vector1.x * vector2.y - vector1.y * vector2.x;
        double dot = vector1.x * vector2.x + vector1.y * vector2.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
