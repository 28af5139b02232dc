// Stand-in for the crop view library com.steelkiwi.cropiwa (no registry serves it): the overlay settings.
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;

/** Crop box settings of one CropIwaView. Changes reach the view only on apply(). */
public class CropIwaOverlayConfig {
    private final Runnable onApply;
    private AspectRatio aspectRatio = AspectRatio.IMG_SRC;
    private boolean dynamicCrop;

    public CropIwaOverlayConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    /** True lets the user resize the box freely; false keeps it at the aspect ratio. */
    public CropIwaOverlayConfig setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
        return this;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public void apply() {
        onApply.run();
    }
}
