package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picked image at screen size: its width becomes the screen width, unless that would make
 * it taller than the screen, in which case its height becomes the screen height. The aspect ratio
 * is kept either way.
 */
public class ResizeImage {
    private final Context context;

    public ResizeImage(Context context) {
        this.context = context;
    }

    /** Returns the scaled bitmap, or null when the file cannot be decoded as an image. */
    public Bitmap getBitmap(String path, int screenWidth) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float scale = Math.min((float) screenWidth / bounds.outWidth, (float) screenHeight / bounds.outHeight);
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));

        // Decode at the largest power-of-two reduction that still covers the target size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
