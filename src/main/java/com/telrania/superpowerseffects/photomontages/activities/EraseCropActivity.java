package com.telrania.superpowerseffects.photomontages.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Lets the user rub parts of a sticker bitmap out with a finger. The bitmap comes in through
 * {@link #bitmapinformation(Bitmap)} and the erased result goes back through {@link #finalbitmap}.
 */
public class EraseCropActivity extends AppCompatActivity {

    private static Bitmap sourceBitmap;
    /** The erased bitmap, set when the user taps Done. */
    public static Bitmap finalbitmap;

    /** Stores the bitmap to erase; call before starting this activity. */
    public static void bitmapinformation(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Returns a round-capped stroke paint of the given width, for {@link #drawStrokes}.
     */
    static Paint strokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Shows the bitmap in the view and draws each finger stroke onto it with the paint. The bitmap
     * is shown at its own density, so the inverted image matrix maps touch points to its pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    static void drawStrokes(ImageView view, Bitmap bitmap, Paint paint) {
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setTargetDensity(bitmap.getDensity());
        view.setImageDrawable(drawable);
        view.setOnTouchListener((v, event) -> {
            Matrix inverse = new Matrix();
            view.getImageMatrix().invert(inverse);
            float[] pt = {event.getX() - view.getPaddingLeft(), event.getY() - view.getPaddingTop()};
            inverse.mapPoints(pt);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(pt[0], pt[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the newest segment is drawn, so a stroke is not drawn over itself again.
                    path.lineTo(pt[0], pt[1]);
                    canvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(pt[0], pt[1]);
                    view.invalidate();
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);

        Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint eraser = strokePaint(40f);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawStrokes(findViewById(R.id.erase_view), bitmap, eraser);

        findViewById(R.id.erase_done).setOnClickListener(v -> {
            finalbitmap = bitmap;
            Intent data = new Intent();
            data.putExtra("isStickerMode", getIntent().getBooleanExtra("isStickerMode", false));
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.erase_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
