// Stand-in for the crop view library com.steelkiwi.cropiwa (no registry serves it): AspectRatio.
package com.steelkiwi.cropiwa;

/** A crop box shape as width:height. IMG_SRC means "the image's own shape". */
public class AspectRatio {
    public static final AspectRatio IMG_SRC = new AspectRatio(-1, -1);

    final int width;
    final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
