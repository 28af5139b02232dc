/*
 * Drives SuperPowerActivity under Robolectric through its tabs, lists, seek bar and OK button.
 * Each test checks the filter it hands GPUImage, the bitmap it shows or hands to BGActivity, and
 * which activity it starts. Every test calls start first, which resets the static selection
 * positions and hand-off bitmap and then builds the activity. openTab then yields a page's list,
 * and item, tap and name scroll to, click or read one row of it. filter reads the private filter
 * of the static mGPUImage after each step, and param and read from GPUImageFilterToolsTest turn
 * that filter into the number to compare.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterToolsTest.param;
import static com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterToolsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterTools.FilterAdjuster;
import com.telrania.superpowerseffects.photomontages.view.NewStickerView;

import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import host.ShadowGPUImage;
import host.ShadowMediaImages;

/**
 * The GPUImage and media classes are replaced by host shadows, and the GPUImage package is
 * instrumented so Robolectric can apply shadows to its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGPUImage.class, ShadowMediaImages.class},
        instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class SuperPowerEffectsFiltersTest {

    // Set by start; openTab and the tests read it, so start must run before them.
    private SuperPowerActivity activity;

    /** As PreviewActivity does: a green photo in the static hand-off, then the editor starts. */
    private void start(int w, int h) {
        Device.reportOpenGles2();
        // as in a fresh process, both lists start on "None"
        SuperPowerActivity.selectedPosition = 0;
        SuperPowerActivity.selectedFilterPosition = 0;
        SuperPowerActivity.setImageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The colour matters: the OK test reads green at a corner and above the sticker to tell
        // photo pixels from sticker pixels.
        SuperPowerActivity.setImageBitmap.eraseColor(Color.GREEN);
        // setup() runs the activity through create, start and resume, so the static fields above
        // must already be assigned for it to pick them up.
        activity = Robolectric.buildActivity(SuperPowerActivity.class).setup().get();
        idle();
    }

    /** Lets a few frames pass, so new views are laid out. */
    private static void idle() {
        // Posted work on the main looper runs only when its clock is advanced; 100 ms of simulated
        // time drains what layout and clicks schedule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // Selects tab number tab, lets its page attach, and returns the recyclerView of the first
    // attached fragment of class page; if none is attached it fails with an AssertionError naming
    // the class.
    private RecyclerView openTab(int tab, Class<? extends Fragment> page) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(page);
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view and laid out first; otherwise itemView would throw a
        // NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        // The click goes to the itemeffect child, not the row itself, and the idle lets work the
        // click posts run before the caller checks the filter.
        item(list, position).findViewById(R.id.itemeffect).performClick();
        idle();
    }

    private static TextView name(RecyclerView list, int position) {
        return item(list, position).findViewById(R.id.teffect);
    }

    /** The filter the editor gave GPUImage. */
    private static GPUImageFilter filter() throws Exception {
        // Returns the very instance GPUImage holds, so tests can compare identity as well as
        // class.
        return (GPUImageFilter) read(SuperPowerActivity.mGPUImage, "filter");
    }

    @Test
    public void effectsTabSetsPassThroughOrTheTappedToneCurve() throws Exception {
        start(200, 150);
        RecyclerView effects = openTab(8, SuperPowerActivity.PlaceholderEffectFragment.class);
        // Row 0 is None; rows 1 and 24, tried below, are the first and last tone-curve rows.
        assertEquals(25, effects.getAdapter().getItemCount());
        int selected = activity.getColor(R.color.selected_color);
        for (int p : new int[]{1, 24}) {
            GPUImageFilter before = filter();
            tap(effects, p);
            assertTrue(filter() instanceof GPUImageToneCurveFilter);
            // Each tap must build a new filter instance rather than reuse the one already set.
            assertNotSame(before, filter());
            assertEquals(selected, name(effects, p).getCurrentTextColor());
        }
        tap(effects, 0);
        assertEquals(GPUImageFilter.class, filter().getClass());
        // A plain GPUImageFilter with the no-filter shader passes pixels through unchanged.
        assertEquals(GPUImageFilter.NO_FILTER_FRAGMENT_SHADER, read(filter(), "fragmentShader"));
        assertEquals(selected, name(effects, 0).getCurrentTextColor());
        // Row 24, highlighted by the earlier tap, must return to white once row 0 is chosen.
        assertEquals(activity.getColor(R.color.white), name(effects, 24).getCurrentTextColor());
    }

    @Test
    public void filtersTabSetsTheFilterAtTheBarsProgressAndApplies() throws Exception {
        start(200, 150);
        RecyclerView filters = openTab(9, SuperPowerActivity.PlaceholderFilterrFragment.class);
        assertEquals(18, filters.getAdapter().getItemCount());
        View bar = activity.findViewById(R.id.llseekbar);
        SeekBar seek = activity.findViewById(R.id.filterseekbar);
        // Progress is set before the tap, so the tap must read the bar's current value: contrast
        // spans 0 to 2, so 30 gives 30 / 100 * 2 = 0.6.
        seek.setProgress(30);
        tap(filters, 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(filter() instanceof GPUImageContrastFilter);
        assertEquals(0.6f, param(filter()), 1e-6f);
        // Moving the bar after the tap updates the same filter at once: 80 gives 1.6.
        seek.setProgress(80);
        assertEquals(1.6f, param(filter()), 1e-6f);

        // Row 0 is None: the bar hides and the filter is plain again.
        tap(filters, 0);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(GPUImageFilter.class, filter().getClass());

        tap(filters, 12);
        assertTrue(filter() instanceof GPUImageSwirlFilter);
        ImageView image = activity.findViewById(R.id.setImage);
        // Apply puts a new bitmap in setImage, keeping the photo's 200 px width, and hides the
        // bar.
        activity.findViewById(R.id.applyfilter).performClick();
        Bitmap applied = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(SuperPowerActivity.setImageBitmap, applied);
        assertEquals(200, applied.getWidth());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void movingTheBarKeepsEachFiltersClamp() throws Exception {
        start(200, 150);
        RecyclerView filters = openTab(9, SuperPowerActivity.PlaceholderFilterrFragment.class);
        SeekBar seek = activity.findViewById(R.id.filterseekbar);
        // {list position, bar progress, progress the filter gets}
        int[][] clamps = {{1, 7, 20}, {2, 3, 15}, {4, 90, 70}, {5, 85, 70}, {8, 0, 5}, {9, 40, 10}, {10, 50, 20},
                {13, 2, 5}, {14, 1, 5}, {15, 4, 10}, {16, 6, 10}, {17, 3, 8}, {3, 100, 100}, {11, 0, 0}};
        // Rows whose last two columns match, such as {3, 100, 100} and {11, 0, 0}, check that
        // values in range pass through unchanged.
        for (int[] c : clamps) {
            tap(filters, c[0]);
            // SeekBar notifies its listener only on a change, so the bar first moves to another
            // value (49 when the target is 50) to make the next call reach it.
            seek.setProgress(c[1] == 50 ? 49 : 50);
            seek.setProgress(c[1]);
            // A fresh filter of the same class (which needs a public no-arg constructor) is
            // adjusted with the clamped progress: for row 2, contrast, bar 3 becomes 15, so 15 /
            // 100 * 2 = 0.3.
            GPUImageFilter expected = filter().getClass().newInstance();
            new FilterAdjuster(expected).adjust(c[2]);
            assertEquals("position " + c[0], param(expected), param(filter()), 1e-6f);
        }
    }

    // Native graphics mode makes drawing produce real pixels, which the colour checks on the
    // handed bitmap need.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void okHandsThePhotoWithItsStickerToBGActivityAfterTheAd() {
        start(200, 150);
        // Tapping the first sticker of tab 0 adds a NewStickerView as the first child of
        // fl_stickers, shown with its border.
        item(openTab(0, SuperPowerActivity.PlaceholderFragment1.class), 0).findViewById(R.id.imageStickers).performClick();
        idle();
        NewStickerView sticker = (NewStickerView) ((FrameLayout) activity.findViewById(R.id.fl_stickers)).getChildAt(0);
        assertTrue(sticker.getBorderVisibility());

        // OK hides the sticker border before capturing, then stores the photo and sticker as
        // BGActivity.receivedbitmap at the photo's 200 x 150 size.
        activity.findViewById(R.id.ok_action).performClick();
        assertFalse(sticker.getBorderVisibility());
        Bitmap handed = BGActivity.receivedbitmap;
        assertEquals(200, handed.getWidth());
        assertEquals(150, handed.getHeight());
        assertEquals(Color.GREEN, handed.getPixel(2, 2));
        // the sticker (purple in its middle) sits centred over the photo, without its frame
        int middle = handed.getPixel(100, 75);
        // The centre (100, 75) must be mostly red with little green, while (100, 40) staying green
        // shows the sticker stops short of 35 px above the centre.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 150 && Color.green(middle) < 60);
        assertEquals(Color.GREEN, handed.getPixel(100, 40));

        // With a network, nothing starts until the ad dialog's close button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ad_close).performClick();
        idle();
        assertEquals(BGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okOfflineOpensBGActivityAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network set before start, OK skips the ad dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(120, 90);
        activity.findViewById(R.id.ok_action).performClick();
        assertEquals(BGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(120, BGActivity.receivedbitmap.getWidth());
        // No dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
