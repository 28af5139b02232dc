// Stand-in for the colour picker library com.flask.colorpicker (no registry serves it): the picker view.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * A square grid of colour swatches, density a side: the top row greys from white to black, each
 * further row the hues around the colour wheel, from pale to dark. A tap selects a swatch.
 */
public class ColorPickerView extends GridLayout {
    private final WHEEL_TYPE wheelType;
    private final float dp;
    private int selectedColor;
    private View selectedSwatch;

    public ColorPickerView(Context context, WHEEL_TYPE wheelType, int density, int initialColor) {
        super(context);
        this.wheelType = wheelType;
        dp = getResources().getDisplayMetrics().density;
        selectedColor = initialColor;
        setColumnCount(density);
        int size = Math.round(26 * dp);
        int margin = Math.round(2 * dp);
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                int color;
                if (row == 0) {
                    int grey = Math.round(255f * (density - 1 - column) / (density - 1));
                    color = Color.rgb(grey, grey, grey);
                } else {
                    float shade = (float) row / density;
                    color = Color.HSVToColor(new float[]{360f * column / density,
                            Math.min(1f, 2 * shade), Math.min(1f, 2 * (1 - shade))});
                }
                View swatch = new View(context);
                swatch.setTag(color);
                swatch.setOnClickListener(this::select);
                LayoutParams params = new LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(margin, margin, margin, margin);
                addView(swatch, params);
                paint(swatch, false);
                if (color == initialColor && selectedSwatch == null) {
                    select(swatch);
                }
            }
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void select(View swatch) {
        if (selectedSwatch != null) {
            paint(selectedSwatch, false);
        }
        selectedSwatch = swatch;
        selectedColor = (Integer) swatch.getTag();
        paint(swatch, true);
    }

    /** A selected swatch has a thick ring that stands out from its own colour. */
    private void paint(View swatch, boolean selected) {
        int color = (Integer) swatch.getTag();
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(wheelType.shape);
        shape.setColor(color);
        if (selected) {
            boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 384;
            shape.setStroke(Math.round(4 * dp), light ? Color.BLACK : Color.WHITE);
        } else {
            shape.setStroke(Math.round(dp), Color.GRAY);
        }
        swatch.setBackground(shape);
    }

    /** The swatch shape. */
    public enum WHEEL_TYPE {
        CIRCLE(GradientDrawable.OVAL);

        final int shape;

        WHEEL_TYPE(int shape) {
            this.shape = shape;
        }
    }
}
