// Stand-in for the colour picker library com.flask.colorpicker (no registry serves it): the picker
// dialog builder.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * CIRCLE is the only wheel type in this stub; the library also has FLOWER.
     */
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.CIRCLE;
    private int density = 8;
    private int initialColor = Color.WHITE;
    private String positiveText;
    private ColorPickerClickListener positiveListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The colour selected when the dialog opens. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    /** Swatches along each side of the grid. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** The button that hands over the selected colour. */
    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        // The dialog shows a grid of swatches rather than the library's colour wheel, and the
        // wheel type only sets the swatch shape.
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
