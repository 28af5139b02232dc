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

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /** Stores the bitmap to erase; call before starting this activity. */
    public static void bitmapinformation(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);

        mBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(40f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        ImageView eraseView = findViewById(R.id.erase_view);
        // Shown at the bitmap's own density, so the image matrix maps view points to bitmap pixels.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), mBitmap);
        drawable.setTargetDensity(mBitmap.getDensity());
        eraseView.setImageDrawable(drawable);
        eraseView.setOnTouchListener((v, event) -> {
            // Touch points are in view coordinates; the inverted image matrix maps them onto the bitmap.
            Matrix inverse = new Matrix();
            eraseView.getImageMatrix().invert(inverse);
            float[] pt = {event.getX() - eraseView.getPaddingLeft(), event.getY() - eraseView.getPaddingTop()};
            inverse.mapPoints(pt);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(pt[0], pt[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(pt[0], pt[1]);
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    mPath.moveTo(pt[0], pt[1]);
                    eraseView.invalidate();
                    break;
                default:
                    break;
            }
            return true;
        });

        findViewById(R.id.erase_done).setOnClickListener(v -> {
            finalbitmap = mBitmap;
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
