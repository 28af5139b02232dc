// Stand-in for the colour picker library com.flask.colorpicker (no registry serves it): the picker
// dialog builder, under the name its caller uses.
package com.flask.colorpicker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;

public class b_2 {
    private final Context context;
    private final AlertDialog.Builder builder;
    private ColorPickerView.a_2 wheelType = ColorPickerView.a_2.CIRCLE;
    private int density = 8;
    private int initialColor = Color.WHITE;
    private String positiveText;
    private ColorPickerClickListener positiveListener;

    private b_2(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public b_2 a(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The colour selected when the dialog opens. */
    public b_2 a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public b_2 a(ColorPickerView.a_2 wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    /** Swatches along each side of the grid. */
    public b_2 b(int density) {
        this.density = density;
        return this;
    }

    /** The button that hands over the selected colour. */
    public b_2 a(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b_2 a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog d() {
        final ColorPickerView pickerView = new ColorPickerView(context, wheelType, density, initialColor);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        pickerView.setPadding(padding, padding, padding, padding);
        builder.setView(pickerView);
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            int selected = pickerView.getSelectedColor();
            positiveListener.onClick(dialog, selected, new Integer[]{selected});
        });
        return builder.create();
    }
}
