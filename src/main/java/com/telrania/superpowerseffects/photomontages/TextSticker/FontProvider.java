package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fonts offered for text stickers. Each name has its font in the assets as "<name>.ttf". */
public class FontProvider {

    private static final List<String> FONT_NAMES = Arrays.asList("Montserrat-Regular", "DejaVuSerif", "DejaVuSansMono");

    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        assets = resources.getAssets();
    }

    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    /** Loads the font from the assets the first time, then serves it from the cache. */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
