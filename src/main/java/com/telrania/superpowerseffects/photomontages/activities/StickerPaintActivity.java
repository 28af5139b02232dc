package com.telrania.superpowerseffects.photomontages.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Lets the user paint finger strokes on a sticker bitmap. The bitmap comes in through
 * {@link #sBitmap} and the painted copy goes back through it when the user taps Done.
 */
public class StickerPaintActivity extends AppCompatActivity {

    /** The sticker bitmap to paint on; replaced by the painted copy on Done. */
    public static Bitmap sBitmap;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);

        mBitmap = sBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        // Each swatch in the row is a view whose background colour is the colour it picks;
        // the first one is the starting colour.
        ViewGroup colours = findViewById(R.id.paint_colours);
        for (int i = 0; i < colours.getChildCount(); i++) {
            colours.getChildAt(i).setOnClickListener(v ->
                    mPaint.setColor(((ColorDrawable) v.getBackground()).getColor()));
        }
        mPaint.setColor(((ColorDrawable) colours.getChildAt(0).getBackground()).getColor());

        ImageView paintView = findViewById(R.id.paint_view);
        // Shown at the bitmap's own density, so the image matrix maps view points to bitmap pixels.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), mBitmap);
        drawable.setTargetDensity(mBitmap.getDensity());
        paintView.setImageDrawable(drawable);
        paintView.setOnTouchListener((v, event) -> {
            // Touch points are in view coordinates; the inverted image matrix maps them onto the bitmap.
            Matrix inverse = new Matrix();
            paintView.getImageMatrix().invert(inverse);
            float[] pt = {event.getX() - paintView.getPaddingLeft(), event.getY() - paintView.getPaddingTop()};
            inverse.mapPoints(pt);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(pt[0], pt[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the newest segment is drawn, so a stroke is not drawn over itself again.
                    mPath.lineTo(pt[0], pt[1]);
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    mPath.moveTo(pt[0], pt[1]);
                    paintView.invalidate();
                    break;
                default:
                    break;
            }
            return true;
        });

        findViewById(R.id.paint_done).setOnClickListener(v -> {
            sBitmap = mBitmap;
            setResult(RESULT_OK);
            finish();
        });
    }
}
