package com.telrania.superpowerseffects.photomontages.activities;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.superpowerseffects.photomontages.R;

/**
 * Lets the user paint finger strokes on a sticker bitmap. The bitmap comes in through
 * {@link #sBitmap} and the painted copy goes back through it when the user taps Done.
 */
public class StickerPaintActivity extends AppCompatActivity {

    /** The sticker bitmap to paint on; replaced by the painted copy on Done. */
    public static Bitmap sBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);

        Bitmap bitmap = sBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = EraseCropActivity.strokePaint(12f);

        // Each swatch in the row is a view whose background colour is the colour it picks;
        // the first one is the starting colour.
        ViewGroup colours = findViewById(R.id.paint_colours);
        for (int i = 0; i < colours.getChildCount(); i++) {
            colours.getChildAt(i).setOnClickListener(v ->
                    paint.setColor(((ColorDrawable) v.getBackground()).getColor()));
        }
        paint.setColor(((ColorDrawable) colours.getChildAt(0).getBackground()).getColor());
        EraseCropActivity.drawStrokes(findViewById(R.id.paint_view), bitmap, paint);

        findViewById(R.id.paint_done).setOnClickListener(v -> {
            sBitmap = bitmap;
            setResult(RESULT_OK);
            finish();
        });
    }
}
