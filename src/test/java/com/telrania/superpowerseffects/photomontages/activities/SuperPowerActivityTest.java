/*
 * Checks SuperPowerActivity and the two screens it opens for a sticker, under Robolectric with
 * native graphics so pixels can be compared. GPUImage and media images go through host shadows,
 * and the GPUImage package is instrumented so those shadows apply. Each test opens the editor with
 * a 300×200 blue photo in the static setImageBitmap hand-off; addSticker picks a tab, taps an item
 * on that tab's RecyclerView page and returns the newest child of the sticker frame. Touch input
 * is built by touch() from x, y pairs and dispatched to a view; shot draws a view to a bitmap for
 * pixel checks. Erase and paint results come back through receiveResult.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.view.NewStickerView;

import host.Device;
import host.ShadowGPUImage;
import host.ShadowMediaImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's tabs, built-in stickers and sticker tools, and the erase and paint screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGPUImage.class, ShadowMediaImages.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperPowerActivityTest {

    @Test
    public void opensWithPhotoCentredAndTabsInStep() {
        SuperPowerActivity a = open();
        View photo = a.findViewById(R.id.setimageLayout);
        View area = (View) photo.getParent();
        // The photo keeps its 300×200 size and sits centred: left is (area width − 300) / 2 and
        // top is (area height − 200) / 2.
        assertEquals(300, photo.getWidth());
        assertEquals(200, photo.getHeight());
        assertEquals((area.getWidth() - 300) / 2, photo.getLeft());
        assertEquals((area.getHeight() - 200) / 2, photo.getTop());

        TabLayout tabs = a.findViewById(R.id.tabs);
        String[] texts = {"Power", "Super", "Fight", "Fire", "Text", "Weapon", "Lightning", "Smoke", "Effects", "Filters"};
        String[] icons = {"general", "super", "war", "fire", "text", "weapon", "lighting", "smoke", "effects", "filter"};
        // Ten tabs; each icon must be the very bitmap of icon_<name>, tinted amber on the selected
        // tab and white on the others.
        assertEquals(10, tabs.getTabCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(texts[i], tabs.getTabAt(i).getText().toString());
            assertTrue(bitmap(tabs.getTabAt(i).getIcon()).sameAs(drawable(a, "icon_" + icons[i])));
            assertTint(tabs, i, i == 0 ? 0xFFFFB300 : Color.WHITE);
        }
        ViewPager pager = a.findViewById(R.id.containerpager);
        TextView active = a.findViewById(R.id.textactive);
        tabs.getTabAt(3).view.performClick();
        // Tab clicks and page changes reach the pager and textactive through posted work, so the
        // looper is idled before checking.
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Fire", active.getText().toString());
        assertTint(tabs, 3, 0xFFFFB300);
        assertTint(tabs, 0, Color.WHITE);
        // Going the other way, moving the pager selects the matching tab, updates the label and
        // drops the old tab's tint.
        pager.setCurrentItem(6);
        idle();
        assertEquals(6, tabs.getSelectedTabPosition());
        assertEquals("Lightning", active.getText().toString());
        assertTint(tabs, 3, Color.WHITE);
    }

    @Test
    public void stickerTabsListTheirDrawablesAndATapAddsTheSticker() {
        SuperPowerActivity a = open();
        String[][] names = {SuperPowerActivity.superpower_array_string, SuperPowerActivity.super_array_string,
                SuperPowerActivity.fight_array_string, SuperPowerActivity.fire_array_string, SuperPowerActivity.text_array_string,
                SuperPowerActivity.weapon_array_string, SuperPowerActivity.lightning_array_string, SuperPowerActivity.smoke_array_string};
        // Only the first 8 tabs are sticker lists; Effects and Filters are not checked here.
        for (int t = 0; t < 8; t++) {
            ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(t).view.performClick();
            idle();
            RecyclerView list = page(a, t);
            assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            assertEquals(names[t].length, adapter.getItemCount());
            for (int p = 0; p < names[t].length; p++) {
                // Holders are created and bound by hand, so every position is checked without
                // laying out the list.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, p);
                Drawable shown = ((ImageView) holder.itemView.findViewById(R.id.imageStickers)).getDrawable();
                assertTrue(names[t][p], bitmap(shown).sameAs(drawable(a, names[t][p])));
            }
        }
        // The second sticker, fire3 from the Fire tab, becomes current; adding it hides the first
        // one's border.
        NewStickerView first = addSticker(a, 7, 1);
        NewStickerView second = addSticker(a, 3, 2);
        // the 96 px drawable is shown at 96 / 1.4 = 69 px and alpha 240, with only its border
        assertTrue(second.getBitmap().sameAs(Bitmap.createScaledBitmap(drawable(a, "fire3"), 69, 69, false)));
        assertEquals(240, second.getBitmapAlpha());
        assertTrue(second.getBorderVisibility());
        assertFalse(first.getBorderVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_stickerbar).getVisibility());
        // the corner buttons show around the bitmap drawn at (30, 30) only while the border does
        Bitmap shown = shot(second);
        // A row above the bitmap at x 30 hits the white ring of the erase circle, which is drawn
        // only with the border.
        assertEquals(Color.WHITE, shown.getPixel(30, 5)); // erase circle's ring
        assertEquals(drawable(a, "icon_sticker_erase").getPixel(32, 32), shown.getPixel(30, 30));
        assertEquals(0xff888888, shown.getPixel(114, 30)); // close, beside its mark
        assertEquals(Color.RED, shown.getPixel(12, 99)); // flip, beside its triangles
        assertEquals(drawable(a, "icon_sticker_paint").getPixel(32, 32), shown.getPixel(99, 99));
        // On the first sticker, whose border is hidden, the same spot is fully transparent.
        assertEquals(0, Color.alpha(shot(first).getPixel(30, 5)));
    }

    @Test
    public void stickerDragsPinchesTurnsAndClosesByItsCorner() {
        SuperPowerActivity a = open();
        NewStickerView below = addSticker(a, 0, 0);
        NewStickerView s = addSticker(a, 0, 1);
        // A one-finger drag from (64, 64) to (84, 74) moves the sticker by (20, 10).
        touch(s, ACTION_DOWN, 64, 64);
        touch(s, ACTION_MOVE, 84, 74);
        touch(s, ACTION_UP, 84, 74);
        assertEquals(20f, s.getTranslationX(), 0.01f);
        assertEquals(10f, s.getTranslationY(), 0.01f);

        // the second finger starts 50 px right of the first; each move counts from that start
        float c = 50f * (float) Math.cos(Math.toRadians(100)), d = 50f * (float) Math.sin(Math.toRadians(100));
        touch(s, ACTION_DOWN, 40, 60);
        touch(s, MotionEvent.ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 40, 60, 90, 60);
        // The fingers go from 50 px to 500 px apart, a ratio of 10, yet the expected scale is 3.
        touch(s, ACTION_MOVE, 40, 60, 540, 60);
        assertEquals(3f, s.getScaleX(), 0.001f);
        // A 50 px spread at 100° keeps the ratio 1 and adds 100° to the rotation.
        touch(s, ACTION_MOVE, 40, 60, 40 + c, 60 + d);
        assertEquals(100f, s.getRotation(), 0.01f);
        // The same move adds another 100°, giving 200°, which reads as −160°.
        touch(s, ACTION_MOVE, 40, 60, 40 + c, 60 + d);
        assertEquals(-160f, s.getRotation(), 0.01f);
        // A 0.5 px spread is a ratio of 0.01; 3 × 0.01 would be 0.03, but the expected scale is
        // 0.1.
        touch(s, ACTION_MOVE, 40, 60, 40.5f, 60);
        assertEquals(0.1f, s.getScaleX(), 0.001f);
        // At −100° and ratio 1: −160 − 100 = −260, read as 100°, while both scales stay at 0.1.
        touch(s, ACTION_MOVE, 40, 60, 40 + c, 60 - d);
        assertEquals(100f, s.getRotation(), 0.01f);
        assertEquals(0.1f, s.getScaleY(), 0.001f);
        touch(s, MotionEvent.ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 40, 60, 40 + c, 60 - d);
        touch(s, ACTION_UP, 40, 60);

        tap(s, 99, 10); // top right of the 69 px bitmap drawn at (30, 30): close
        assertNull(s.getParent());
        // Closing the current sticker makes the one below current, with its border.
        assertTrue(below.getBorderVisibility());
        // Closing the last sticker hides the sticker bar.
        tap(below, 99, 10); // the last one: the sticker bar goes with it
        assertEquals(View.GONE, a.findViewById(R.id.ll_stickerbar).getVisibility());
    }

    @Test
    public void stickerBarBlendsDeletesAndHides() {
        SuperPowerActivity a = open();
        NewStickerView s1 = addSticker(a, 0, 0);
        NewStickerView s2 = addSticker(a, 0, 1);
        NewStickerView s3 = addSticker(a, 0, 2);
        View bar = a.findViewById(R.id.ll_stickerbar);
        View opacityBar = a.findViewById(R.id.rl_sticker_hide);
        SeekBar opacity = a.findViewById(R.id.sb_sticker_opacity);
        // Blend shows the opacity bar; the seek bar sets the current sticker's alpha, here s3, the
        // newest.
        click(a, R.id.ll_blend);
        assertEquals(View.VISIBLE, opacityBar.getVisibility());
        opacity.setProgress(90);
        assertEquals(90, s3.getBitmapAlpha());

        // A tap on the photo outside every sticker clears the selection and hides both bars.
        tap(a.findViewById(R.id.setimageLayout), 5, 5);
        assertFalse(s3.getBorderVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, opacityBar.getVisibility());

        tap(s2, 64, 64);
        assertTrue(s2.getBorderVisibility());
        // Selecting a sticker loads its own alpha, still 240, into the seek bar.
        assertEquals(240, opacity.getProgress());
        // a touched sticker comes to the front, so deleting s2 leaves s3 topmost and current
        click(a, R.id.ll_sdelete);
        assertNull(s2.getParent());
        assertTrue(s3.getBorderVisibility());
        // After s2's deletion the seek bar shows s3's alpha of 90 again.
        assertEquals(90, opacity.getProgress());
        click(a, R.id.ll_sdelete);
        assertTrue(s1.getBorderVisibility());
        // Deleting the last sticker hides both bars; erase with no stickers only shows a toast.
        click(a, R.id.ll_sdelete);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, opacityBar.getVisibility());
        click(a, R.id.ll_serase);
        assertEquals("Please add stickers", ShadowToast.getTextOfLatestToast());

        addSticker(a, 0, 0); // current on this screen, not on the next one
        // A new editor has no current sticker, so erase starts nothing and shows the second toast
        // in this test.
        SuperPowerActivity again = open();
        click(again, R.id.ll_serase);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void eraseScreenRubsOutPixelsAndTheStickerShowsThem() {
        SuperPowerActivity a = open();
        NewStickerView s = addSticker(a, 0, 0);
        Bitmap before = s.getBitmap();
        // The erase corner starts EraseCropActivity for a result.
        tap(s, 10, 10); // erase corner (top left)
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), request.intent.getComponent().getClassName());
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, request.intent).setup().get();
        stroke(erase.findViewById(R.id.erase_view), 5, 0, 5, 68); // the 40 px stroke clears x < 25
        click(erase, R.id.erase_done);
        // Done sets RESULT_OK with isStickerMode in the result.
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
        Intent result = shadowOf(erase).getResultIntent();
        assertTrue(result.getBooleanExtra("isStickerMode", false));

        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        // The sticker takes the erase screen's static finalbitmap itself, not a copy.
        assertSame(EraseCropActivity.finalbitmap, s.getBitmap());
        assertEquals(0, Color.alpha(s.getBitmap().getPixel(15, 34)));
        assertEquals(before.getPixel(53, 34), s.getBitmap().getPixel(53, 34));
        // View (45, 64) is bitmap (15, 34) plus the drawing origin (30, 30), the spot just erased.
        assertEquals(0, Color.alpha(shot(s).getPixel(45, 64)));

        tap(s, 10, 110); // flip corner (bottom left) mirrors it, and the bar's flip mirrors it back
        // In the 69 px bitmap x 15 mirrors to 68 − 15 = 53, drawn at view x 83; view x 45 now
        // shows bitmap x 53, opaque at alpha 240.
        assertEquals(0, Color.alpha(shot(s).getPixel(83, 64)));
        assertEquals(240, Color.alpha(shot(s).getPixel(45, 64)));
        // Cancel on the erase screen leaves the editor open; an unchanged erase keeps the flip
        click(a, R.id.ll_serase);
        // A cancelled erase is fed back with no data; the editor must stay open.
        request = shadowOf(a).getNextStartedActivityForResult();
        click(Robolectric.buildActivity(EraseCropActivity.class, request.intent).setup().get(), R.id.erase_cancel);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        click(a, R.id.ll_serase);
        request = shadowOf(a).getNextStartedActivityForResult();
        click(Robolectric.buildActivity(EraseCropActivity.class, request.intent).setup().get(), R.id.erase_done);
        // Done again, sent with the earlier result intent; the sticker stays mirrored.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(0, Color.alpha(shot(s).getPixel(83, 64)));
        // The bar's flip mirrors it back, so the erased column shows at view x 45 again.
        click(a, R.id.ll_sflip);
        assertEquals(0, Color.alpha(shot(s).getPixel(45, 64)));
    }

    @Test
    public void paintScreenPaintsInTheChosenColourAndTheStickerShowsIt() {
        SuperPowerActivity a = open();
        NewStickerView s = addSticker(a, 0, 0);
        // The paint corner starts StickerPaintActivity for a result.
        tap(s, 110, 110); // paint corner (bottom right)
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StickerPaintActivity.class.getName(), request.intent.getComponent().getClassName());
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, request.intent).setup().get();
        ((ViewGroup) paint.findViewById(R.id.paint_colours)).getChildAt(1).performClick();
        // A horizontal stroke across row 34 of the 69 px bitmap, from its left edge to its right.
        stroke(paint.findViewById(R.id.paint_view), 0, 34, 68, 34);
        click(paint, R.id.paint_done);
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());

        // The result carries no data; the sticker takes the paint screen's static sBitmap itself.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertSame(StickerPaintActivity.sBitmap, s.getBitmap());
        assertEquals(Color.GREEN, s.getBitmap().getPixel(34, 34));
        // Pixel x 2 is green as well, so the stroke covers the bitmap's left end.
        assertEquals(Color.GREEN, s.getBitmap().getPixel(2, 34));
    }

    @Test
    public void backAsksFirstAndYesCloses() {
        SuperPowerActivity a = open();
        // The cancel_action button shows the same confirm dialog that back does.
        click(a, R.id.cancel_action);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(a.isFinishing());
    }

    /** Opens the editor as the photo screen does: the photo in the static hand-off, then start. */
    private static SuperPowerActivity open() {
        // Reports OpenGL ES 2 support before the editor starts.
        Device.reportOpenGles2();
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The editor reads the static photo while it is created, so it must be set before setup().
        SuperPowerActivity.setImageBitmap = photo;
        SuperPowerActivity a = Robolectric.buildActivity(SuperPowerActivity.class).setup().get();
        // Idles so work posted during startup, such as the centring and tab set-up, has run.
        idle();
        return a;
    }

    private static NewStickerView addSticker(SuperPowerActivity a, int tab, int item) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).view.performClick();
        idle();
        // findViewHolderForAdapterPosition needs the item laid out on the page's list, so item
        // must be a visible position.
        page(a, tab).findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.imageStickers).performClick();
        idle();
        FrameLayout stickers = a.findViewById(R.id.fl_stickers);
        // A new sticker is added last to fl_stickers, so the last child is the one just added.
        return (NewStickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    private static RecyclerView page(SuperPowerActivity a, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; each
        // page's root view is its sticker list.
        return (RecyclerView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.containerpager + ":" + position).getView();
    }

    private static Bitmap drawable(Activity a, String name) {
        // Decodes a drawable by its resource name for bitmap comparisons with sameAs.
        return BitmapFactory.decodeResource(a.getResources(), a.getResources().getIdentifier(name, "drawable", a.getPackageName()));
    }

    private static Bitmap bitmap(Drawable d) {
        // The cast holds only for BitmapDrawable icons and images.
        return ((BitmapDrawable) d).getBitmap();
    }

    private static void assertTint(TabLayout tabs, int tab, int color) {
        // Compares against a new SRC_IN filter of the given colour, so the icon must carry exactly
        // that tint.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), tabs.getTabAt(tab).getIcon().getColorFilter());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void stroke(ImageView view, float x0, float y0, float x1, float y1) {
        float[] pts = {x0, y0, x1, y1};
        // Maps the given picture pixels through the image matrix into view coordinates, so callers
        // give positions in the picture.
        view.getImageMatrix().mapPoints(pts);
        // One move straight from start to end, drawing a single straight segment.
        touch(view, ACTION_DOWN, pts[0], pts[1]);
        touch(view, ACTION_MOVE, pts[2], pts[3]);
        touch(view, ACTION_UP, pts[2], pts[3]);
    }

    private static Bitmap shot(View view) {
        // Draws the whole view, border and corner buttons included, at its current size.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static void tap(View view, float x, float y) {
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float... xy) {
        // Each x, y pair is one pointer with ids 0, 1 and so on; four values give two pointers, as
        // the pinch steps use.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, with no meta state and precision 1; pointer-down and
        // pointer-up actions carry the pointer index in the bits above ACTION_POINTER_INDEX_SHIFT.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, since the event is not used again.
        event.recycle();
    }

    private static void idle() {
        // Runs every task due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
