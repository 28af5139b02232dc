package com.telrania.superpowerseffects.photomontages.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the image files the app can decode, judged by their extension.
 */
public class ImageFileFilter implements FileFilter {
    private static final String[] EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /** The caller names the picked file here and again in accept; accept judges the file it gets. */
    public ImageFileFilter(File file) {
    }

    @Override
    public boolean accept(File pathname) {
        String name = pathname.getName().toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
