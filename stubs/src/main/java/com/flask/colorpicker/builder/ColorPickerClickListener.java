// Stand-in for the colour picker library com.flask.colorpicker (no registry serves it): the answer of the picker dialog.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds every colour the picker offers a choice for; here only the selected one. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
