/*
 * Tests ImageFileFilter on file names and ResizeImage.getBitmap on generated PNGs. png writes a
 * blank RGB image of the given size into a temporary folder made fresh for each test, using the
 * JVM's ImageIO, and getBitmap loads that path back scaled. The qualifiers, 360 x 640 dp at xxhdpi
 * (3x), give the screen in pixels.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the photo screen's picks rest on: which files count as images, and their resize (a 1080 x 1920 px screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PickedImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void acceptsImageFilesAndRefusesOthers() {
        ImageFileFilter filter = new ImageFileFilter(new File("x"));
        for (String name : new String[]{"a.jpg", "b.JPEG", "c.png", "d.webp", "e.gif", "f.bmp"}) {
            // The files do not exist, so the name alone decides, and case is ignored (b.JPEG).
            assertTrue(name, filter.accept(new File("/p", name)));
        }
        for (String name : new String[]{"a.txt", "b.mp4", "jpg", "c.jpg.pdf", "png"}) {
            // Only the last extension counts, and a bare extension with no dot is refused.
            assertFalse(name, filter.accept(new File("/p", name)));
        }
    }

    @Test
    public void resizesWideToScreenWidthAndTallToScreenHeight() throws IOException {
        ResizeImage resizeImage = new ResizeImage(RuntimeEnvironment.getApplication());
        Bitmap wide = resizeImage.getBitmap(png(4000, 1000), 1080);
        assertEquals(1080, wide.getWidth());
        // 4000 x 1000 scaled to 1080 wide: 1000 * 1080 / 4000 = 270.
        assertEquals(270, wide.getHeight());
        Bitmap tall = resizeImage.getBitmap(png(500, 4000), 1080);
        // 1080 px wide would make it 8640 px tall: it takes the screen's 1920 px height instead.
        assertEquals(240, tall.getWidth());
        assertEquals(1920, tall.getHeight());
    }

    private String png(int width, int height) throws IOException {
        File file = folder.newFile(width + "x" + height + ".png");
        // A new BufferedImage is all black; only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
