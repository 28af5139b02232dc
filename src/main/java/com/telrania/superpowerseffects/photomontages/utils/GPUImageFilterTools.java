/*
 * Turns a FilterType into a new GPUImage filter, and lets a FilterAdjuster drive that filter's one
 * tunable parameter from a 0 to 100 value. A caller builds the filter with createFilterForType,
 * wraps that same instance in a FilterAdjuster and calls adjust whenever the value changes. The
 * adjuster changes the filter it holds, so it must wrap the instance the caller renders with.
 * Every call to createFilterForType builds a fresh filter, and no state is shared between calls.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filters of the effect and filter lists, and maps a seek bar percentage onto
 * each filter's own parameter.
 */
public class GPUImageFilterTools {

    /**
     * Any constant without its own case in createFilterForType is treated as a tone curve, so a
     * new non-curve type needs a case there, and every ACV_ name needs a matching asset file.
     */
    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE, HUE, GRAYSCALE, SKETCH, SMOOTH_TOON, PIXELATION,
        SEPIA, GAUSSIAN_BLUR, SWIRL, NON_MAXIMUM_SUPPRESSION, LAPLACIAN, BULGE_DISTORTION, CROSSHATCH,
        EMBOSS,
        // Tone curves: each loads assets/<name without ACV_, lower case>.acv
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    /**
     * Returns a new filter on each call. Filters made with the no-argument constructors keep the
     * library defaults until adjust is called. The context is only used for tone curves, which
     * read from its assets.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case HUE:
                return new GPUImageHueFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case NON_MAXIMUM_SUPPRESSION:
                return new GPUImageNonMaximumSuppressionFilter();
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            default:
                String asset = type.name().substring("ACV_".length()).toLowerCase(Locale.ROOT) + ".acv";
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                try {
                    // The curve file is read here on the calling thread, before the filter is
                    // returned.
                    curve.setFromCurveFileInputStream(context.getAssets().open(asset));
                } catch (IOException e) {
                    // A missing or unreadable asset becomes an unchecked exception that keeps the
                    // IOException as its cause, so callers never receive a null filter.
                    throw new IllegalStateException("Missing tone curve asset " + asset, e);
                }
                return curve;
        }
    }

    /**
     * Maps a percentage (0 to 100) onto the adjustable parameter of the filter it was made for.
     * Filters without a parameter (grayscale, tone curves) stay as they are.
     */
    public static class FilterAdjuster {
        /**
         * This is the caller's filter instance, not a copy, so adjust changes what that filter
         * renders.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * percent is not clamped. Values outside 0 to 100 extrapolate past the ends of the range;
         * for example, brightness at 150 becomes 2.
         */
        public void adjust(int percent) {
            // The checks run in order and only the first match is set. The last branch matches any
            // GPUImage3x3TextureSamplingFilter, and emboss is one of its subclasses, so types
            // needing their own mapping must be tested above it.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0f, 1f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
            } else if (filter instanceof GPUImageSketchFilter) {
                // The group's second stage is the edge sampler; its line size sets the stroke
                ((GPUImage3x3TextureSamplingFilter) ((GPUImageSketchFilter) filter).getFilters().get(1))
                        .setLineSize(range(percent, 0f, 5f));
            } else if (filter instanceof GPUImageSmoothToonFilter) {
                ((GPUImageSmoothToonFilter) filter).setThreshold(range(percent, 0f, 1f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percent, 1f, 100f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percent, 0f, 1f));
            } else if (filter instanceof GPUImageSwirlFilter) {
                ((GPUImageSwirlFilter) filter).setAngle(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                ((GPUImageBulgeDistortionFilter) filter).setScale(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                ((GPUImageCrosshatchFilter) filter).setCrossHatchSpacing(range(percent, 0f, 0.06f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percent, 0f, 4f));
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                // Laplacian and non-maximum suppression: distance of the sampled neighbours
                ((GPUImage3x3TextureSamplingFilter) filter).setLineSize(range(percent, 0f, 5f));
            }
        }

        /**
         * Linear mapping: 0 gives start and 100 gives end. For brightness, range(25, -1, 1) = -1 +
         * 2 * 25 / 100 = -0.5. For pixelation, range(50, 1, 100) = 1 + 99 * 0.5 = 50.5. The
         * product is a float, so the division by 100f stays fractional.
         */
        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
