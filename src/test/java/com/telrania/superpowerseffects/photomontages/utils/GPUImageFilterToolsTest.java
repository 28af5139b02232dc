/*
 * Checks GPUImageFilterTools in three ways. createFilterForType must give each listed type its
 * filter class, and every ACV_ type its own non-identity tone curve. FilterAdjuster must map
 * progress 0 and 100 to the ends of each parameter's range. TYPES drives all three checks, and
 * read and param are public so SuperPowerEffectsFiltersTest reads filter state the same way.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import static com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterTools.FilterType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterTools.FilterAdjuster;
import com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterTools.FilterType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    /** {type, its filter class, path to the adjusted parameter, the parameter at 0 and at 100}. */
    private static final Object[][] TYPES = {
            {BRIGHTNESS, GPUImageBrightnessFilter.class, "brightness", -1f, 1f},
            {CONTRAST, GPUImageContrastFilter.class, "contrast", 0f, 2f},
            {SATURATION, GPUImageSaturationFilter.class, "saturation", 0f, 2f},
            {VIGNETTE, GPUImageVignetteFilter.class, "vignetteStart", 0f, 1f},
            {HUE, GPUImageHueFilter.class, "hue", 0f, 360f},
            {SKETCH, GPUImageSketchFilter.class, "filters.1.lineSize", 0f, 5f},
            {SMOOTH_TOON, GPUImageSmoothToonFilter.class, "toonFilter.threshold", 0f, 1f},
            {PIXELATION, GPUImagePixelationFilter.class, "pixel", 1f, 100f},
            {SEPIA, GPUImageSepiaToneFilter.class, "intensity", 0f, 2f},
            {GAUSSIAN_BLUR, GPUImageGaussianBlurFilter.class, "blurSize", 0f, 1f},
            {SWIRL, GPUImageSwirlFilter.class, "angle", 0f, 2f},
            {NON_MAXIMUM_SUPPRESSION, GPUImageNonMaximumSuppressionFilter.class, "lineSize", 0f, 5f},
            {LAPLACIAN, GPUImageLaplacianFilter.class, "lineSize", 0f, 5f},
            {BULGE_DISTORTION, GPUImageBulgeDistortionFilter.class, "scale", -1f, 1f},
            // the library itself floors the spacing at one texel of a 2048 wide image
            {CROSSHATCH, GPUImageCrosshatchFilter.class, "crossHatchSpacing", 1f / 2048, 0.06f},
            {EMBOSS, GPUImageEmbossFilter.class, "intensity", 0f, 4f},
            {GRAYSCALE, GPUImageGrayscaleFilter.class, null}};

    /**
     * Passed to createFilterForType, which the curve types use to load their assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A private field of o, looked up through its class's ancestors. */
    public static Object read(Object o, String name) throws Exception {
        // Walks up from the runtime class until one declares name; if none does, the step past
        // Object gives null and getDeclaredField throws NullPointerException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private and protected fields.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** The parameter FilterAdjuster sets, read back from the filter. */
    public static float param(GPUImageFilter filter) throws Exception {
        for (Object[] t : TYPES) {
            if (t[1] == filter.getClass()) {
                Object o = filter;
                // A dotted path steps through fields, and a step on a List is an index: for
                // SKETCH, filters.1.lineSize reads the filters list, takes element 1 and reads its
                // lineSize.
                for (String step : ((String) t[2]).split("\\.")) {
                    o = o instanceof List ? ((List<?>) o).get(Integer.parseInt(step)) : read(o, step);
                }
                // GRAYSCALE's path is null, so a grayscale filter must not be passed here; classes
                // absent from TYPES, plain GPUImageFilter among them, reach the AssertionError.
                return (Float) o;
            }
        }
        throw new AssertionError(filter);
    }

    @Test
    public void eachTypeGivesItsFilterClassAndEachCurveItsAsset() throws Exception {
        for (Object[] t : TYPES) {
            assertEquals(t[0].toString(), t[1], GPUImageFilterTools.createFilterForType(context, (FilterType) t[0]).getClass());
        }
        // every effect has its own curve, and none is the identity
        String identity = Arrays.toString(new PointF[]{new PointF(0f, 0f), new PointF(1f, 1f)});
        // The set starts with a curve that is the identity on all four channels, so a curve equal
        // to it, or to an earlier one, makes add return false.
        Set<String> curves = new HashSet<>(Collections.singleton(identity + identity + identity + identity));
        for (FilterType type : FilterType.values()) {
            if (type.name().startsWith("ACV_")) {
                GPUImageFilter curve = GPUImageFilterTools.createFilterForType(context, type);
                assertEquals(type.name(), GPUImageToneCurveFilter.class, curve.getClass());
                StringBuilder points = new StringBuilder();
                for (String channel : new String[]{"rgbComposite", "red", "green", "blue"}) {
                    points.append(Arrays.toString((PointF[]) read(curve, channel + "ControlPoints")));
                }
                assertTrue(type.name(), curves.add(points.toString()));
            }
        }
        // The seed plus one entry per ACV_ type: 25 means 24 curve types.
        assertEquals(25, curves.size());
    }

    @Test
    public void eachAdjusterMapsZeroAndHundredToItsRangeEnds() throws Exception {
        for (Object[] t : TYPES) {
            // GRAYSCALE has no adjusted parameter and is skipped.
            if (t[2] != null) {
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(context, (FilterType) t[0]);
                // One instance is adjusted to 0 and then to 100, each result compared within 1e-6.
                new FilterAdjuster(filter).adjust(0);
                assertEquals(t[0] + " at 0", (float) t[3], param(filter), 1e-6f);
                new FilterAdjuster(filter).adjust(100);
                assertEquals(t[0] + " at 100", (float) t[4], param(filter), 1e-6f);
            }
        }
    }
}
