// Stand-in for the crop view library com.steelkiwi.cropiwa (no registry serves it): the crop view.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image fitted to the view with a crop box over it. The box starts as the largest centred
 * box of the applied aspect ratio (the whole image with dynamic crop). The user drags the box
 * around, or with dynamic crop drags its nearest corner to resize it.
 */
public class CropIwaView extends View {
    private static final String TAG = "CropIwaView";

    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this::applyOverlay);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AspectRatio appliedRatio = AspectRatio.IMG_SRC;
    private boolean appliedDynamicCrop;
    private Bitmap image;
    /** Crop box in image pixels. */
    private final RectF cropRect = new RectF();
    private final RectF imageOnScreen = new RectF();
    private float lastX, lastY;
    private int dragCorner;
    private CropSaveCompleteListener cropSaveCompleteListener;

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageUri(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "Cannot load " + uri, e);
        }
        resetCropRect();
        invalidate();
    }

    /** The same settings object every time; its changes show once apply() is called. */
    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    /**
     * Cuts the box out of the image and writes it to the save config's destination after the
     * current event, then tells the listener set by then.
     */
    public void crop(final CropIwaSaveConfig saveConfig) {
        post(() -> {
            int x = Math.round(cropRect.left);
            int y = Math.round(cropRect.top);
            int width = Math.max(1, Math.min(Math.round(cropRect.width()), image.getWidth() - x));
            int height = Math.max(1, Math.min(Math.round(cropRect.height()), image.getHeight() - y));
            Bitmap cropped = Bitmap.createBitmap(image, x, y, width, height);
            Uri destination = saveConfig.getDestination();
            // A file is written directly, as ContentResolver reads one.
            try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                    : getContext().getContentResolver().openOutputStream(destination)) {
                cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
            } catch (IOException e) {
                Log.e(TAG, "Cannot save the crop to " + destination, e);
                return;
            }
            if (cropSaveCompleteListener != null) {
                cropSaveCompleteListener.onCroppedRegionSaved(destination);
            }
        });
    }

    private void applyOverlay() {
        appliedRatio = overlayConfig.getAspectRatio();
        appliedDynamicCrop = overlayConfig.isDynamicCrop();
        resetCropRect();
        invalidate();
    }

    private void resetCropRect() {
        if (image == null) {
            return;
        }
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float ratio = appliedDynamicCrop || appliedRatio == AspectRatio.IMG_SRC
                ? imageWidth / imageHeight : (float) appliedRatio.width / appliedRatio.height;
        float boxWidth = Math.min(imageWidth, imageHeight * ratio);
        float boxHeight = boxWidth / ratio;
        float left = (imageWidth - boxWidth) / 2f;
        float top = (imageHeight - boxHeight) / 2f;
        cropRect.set(left, top, left + boxWidth, top + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        float scale = fitImage();
        float left = imageOnScreen.left;
        float top = imageOnScreen.top;
        canvas.drawBitmap(image, null, imageOnScreen, null);
        RectF box = new RectF(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        canvas.drawRect(imageOnScreen.left, imageOnScreen.top, imageOnScreen.right, box.top, dimPaint);
        canvas.drawRect(imageOnScreen.left, box.bottom, imageOnScreen.right, imageOnScreen.bottom, dimPaint);
        canvas.drawRect(imageOnScreen.left, box.top, box.left, box.bottom, dimPaint);
        canvas.drawRect(box.right, box.top, imageOnScreen.right, box.bottom, dimPaint);
        canvas.drawRect(box, borderPaint);
    }

    /** Fits the image centred inside the view; returns the screen pixels per image pixel. */
    private float fitImage() {
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float left = (getWidth() - image.getWidth() * scale) / 2f;
        float top = (getHeight() - image.getHeight() * scale) / 2f;
        imageOnScreen.set(left, top, left + image.getWidth() * scale, top + image.getHeight() * scale);
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float scale = fitImage();
        float x = (event.getX() - imageOnScreen.left) / scale;
        float y = (event.getY() - imageOnScreen.top) / scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Corners numbered 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
            boolean right = Math.abs(x - cropRect.right) < Math.abs(x - cropRect.left);
            boolean bottom = Math.abs(y - cropRect.bottom) < Math.abs(y - cropRect.top);
            dragCorner = (right ? 1 : 0) + (bottom ? 2 : 0);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (appliedDynamicCrop) {
                resizeTo(Math.max(0, Math.min(image.getWidth(), x)), Math.max(0, Math.min(image.getHeight(), y)));
            } else {
                float dx = Math.max(-cropRect.left, Math.min(image.getWidth() - cropRect.right, x - lastX));
                float dy = Math.max(-cropRect.top, Math.min(image.getHeight() - cropRect.bottom, y - lastY));
                cropRect.offset(dx, dy);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner to (x, y), keeping the box at least 10% of the image across. */
    private void resizeTo(float x, float y) {
        float minWidth = image.getWidth() / 10f;
        float minHeight = image.getHeight() / 10f;
        if ((dragCorner & 1) == 0) {
            cropRect.left = Math.min(x, cropRect.right - minWidth);
        } else {
            cropRect.right = Math.max(x, cropRect.left + minWidth);
        }
        if ((dragCorner & 2) == 0) {
            cropRect.top = Math.min(y, cropRect.bottom - minHeight);
        } else {
            cropRect.bottom = Math.max(y, cropRect.top + minHeight);
        }
    }

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }
}
