// Stand-in for the image picker library com.esafirm.imagepicker (no registry serves it): a picked image.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The path of a readable file holding the image. */
    public String getPath() {
        return path;
    }
}
