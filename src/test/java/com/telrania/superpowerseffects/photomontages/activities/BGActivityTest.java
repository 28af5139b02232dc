/*
 * Robolectric tests that drive BGActivity as a user would, with native graphics, so pixels drawn
 * into bitmaps can be checked. start() hands the activity a 300x200 yellow picture through
 * BGActivity's static setter before building it. The sticker tests go through tapItem, which taps
 * the menu button, a category and an item and waits for the network-filled grids, then pick waits
 * for the new StickerView. The text tests draw the text layer into a bitmap with draw() and
 * compare pixels. tap and drag send events to a view's dispatchTouchEvent on a per-instance clock,
 * so timing restarts at 1000 in each test.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.TextSticker.TextSticker;
import com.telrania.superpowerseffects.photomontages.pojo.*;
import com.telrania.superpowerseffects.photomontages.utils.ProgressDialogWithNativeAd;
import com.telrania.superpowerseffects.photomontages.utils.SaveJson;
import com.telrania.superpowerseffects.photomontages.view.StickerView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The second editor, opened as the first editor's OK opens it, on a 300x200 yellow picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BGActivityTest {
    private static final String ADD_TEXT = "please add text sticker";
    /**
     * Event time in milliseconds for touch(). JUnit makes a new instance for each test, so each
     * test starts at 1000.
     */
    private long clock = 1000;

    private static BGActivity open() throws Exception {
        return start().get();
    }

    /**
     * Sets the picture and returns the controller after setup(), so recreatedEditorKeepsItsPicture
     * can call recreate() on the same activity.
     */
    private static ActivityController<BGActivity> start() throws Exception {
        host.Backend.ensureRunning();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        // The picture is passed through a static method before the activity is built, so it is in
        // place when setup() runs the activity's creation.
        BGActivity.bitmapInformation(picture);
        return Robolectric.buildActivity(BGActivity.class).setup();
    }

    @Test
    public void opensPictureTextLayerFontAndCachedOrFreshCategories() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SaveJson store = new SaveJson();
        JSONObject stored = new JSONObject("{imageUrl:'',categories:[{id:'1',name:'Stored'}]}");
        // saveJsonToInternalStorage writes the JSON and then the tag, so checkJsonChangeTag later
        // matches only the tag given here.
        store.saveJsonToInternalStorage("stickers", "stickers-v1", stored, app); // the row's tag
        store.saveJsonToInternalStorage("overlays", "overlays-v0", stored, app); // an older tag
        BGActivity a = open();
        RelativeLayout container = a.findViewById(R.id.container);
        View area = (View) container.getParent();
        // The container takes the picture's exact size and sits centred in its parent: a left of
        // (parentWidth - 300) / 2 and a top of (parentHeight - 200) / 2.
        assertArrayEquals(new int[]{300, 200, (area.getWidth() - 300) / 2, (area.getHeight() - 200) / 2},
                new int[]{container.getWidth(), container.getHeight(), container.getLeft(), container.getTop()});
        ImageView image = a.findViewById(R.id.mainimage);
        assertSame(BGActivity.receivedbitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // Index 1, above the picture, which is expected at index 0.
        assertSame(a.mainstickerview, container.getChildAt(1));
        assertSame(a.typeface, ((TextView) a.findViewById(R.id.stickertext)).getTypeface());
        assertSame(a.typeface, ((TextView) a.findViewById(R.id.addbutton)).getTypeface());

        GridView stickers = a.findViewById(R.id.stickerGridViewCategory);
        GridView overlays = a.findViewById(R.id.overlayGridViewCategory);
        // The adapters arrive asynchronously, so the test polls rather than idling the looper
        // once.
        waitFor(() -> stickers.getAdapter() != null && overlays.getAdapter() != null);
        assertEquals(1, stickers.getAdapter().getCount());
        assertEquals("Stored", ((StickerCategoryPojo) stickers.getAdapter().getItem(0)).getName());
        assertEquals("Smoke", ((OverlayCategoryPojo) overlays.getAdapter().getItem(1)).getName());
        // The overlays' stored tag did not match, so a fresh copy was downloaded and stored under
        // the new tag with two categories. The stickers kept the cached copy, whose single
        // category is "Stored".
        assertTrue(store.checkJsonChangeTag("overlays", "overlays-v1", app));
        assertEquals(2, store.getJsonFromInternalStorage("overlays", app).getJSONArray("categories").length());
    }

    @Test
    public void stickersArriveEditableAndMoveRiseScaleTurnAndDelete() throws Exception {
        BGActivity a = open();
        RelativeLayout container = a.findViewById(R.id.container);
        StickerView blue = pick(a, false, 0, 0);
        // With no zoom, a sticker is centred in the 300x200 container and its red delete handle,
        // of radius 30, covers (118, 50).
        assertTrue(handles(blue, 118, 50));
        StickerView green = pick(a, false, 1, 0);
        GridView items = a.findViewById(R.id.stickerGridView);
        assertTrue(((SubBannerPojo) items.getAdapter().getItem(0)).getImage().endsWith("/sticker_3.png")); // of 2012
        assertTrue(handles(green, 118, 50));
        // Adding the green sticker takes edit mode off the blue one, so it no longer draws its
        // handles.
        assertFalse(handles(blue, 118, 50));

        // Both stickers are centred at (150, 100), so this press hits the green one on top, which
        // then moves right by 100 to a centre of (250, 100).
        drag(container, 150, 100, 250, 100); // the green one, on top, moves right
        tap(container, 150, 100); // the blue one, uncovered now, comes up
        assertSame(blue, container.getChildAt(container.getChildCount() - 1));
        assertTrue(handles(blue, 118, 50));
        // Pressing at (182, 132) is 32 right and 32 below the centre (150, 100), at a distance of
        // 45.3 and an angle of 45 degrees. Moving to (86, 164) puts the finger 64 left and 64
        // below, at 90.5 and 135 degrees. StickerView therefore scales the pressed matrix by 2 and
        // rotates it by 90 degrees about the centre.
        drag(container, 182, 132, 86, 164); // its resize handle: twice the size, a quarter turn
        // (205, 100) lies outside the sticker's first bounds but inside the doubled one, so a
        // visible pixel there proves the scale.
        assertTrue(Color.alpha(draw(blue).getPixel(205, 100)) > 0);
        // The delete handle followed its corner through the doubling and the quarter turn. The tap
        // must both press and lift within 30 of that point for onDeleteClick to fire.
        tap(container, 214, 36); // where the turned delete handle is now
        assertEquals(-1, container.indexOfChild(blue));
    }

    @Test
    public void overlaysArriveLikeStickersAndHideSlidesTheGridAway() throws Exception {
        BGActivity a = open();
        View grid = a.findViewById(R.id.overlayGridViewCategory);
        a.findViewById(R.id.overlaybtn).performClick();
        Object slideUp = grid.getAnimation();
        a.findViewById(R.id.hide_view).performClick();
        assertEquals(GONE, grid.getVisibility());
        assertEquals(GONE, a.findViewById(R.id.hide_view).getVisibility());
        assertNotSame(slideUp, grid.getAnimation());

        StickerView overlay = pick(a, true, 0, 1);
        GridView items = a.findViewById(R.id.overlayGridView);
        assertTrue(((SubBannerOverlaypojo) items.getAdapter().getItem(1)).getImage().endsWith("/overlay_2.png")); // of 2701
        assertTrue(handles(overlay, 118, 50));
        assertEquals(GONE, items.getVisibility());
    }

    @Test
    public void offlineTheGridsAskForInternet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BGActivity a = open();
        a.findViewById(R.id.stickerbtn).performClick();
        assertEquals("please enable internet for stickers", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.overlaybtn).performClick();
        assertEquals("please enable internet for overlays", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, a.findViewById(R.id.overlayGridViewCategory).getVisibility());
    }

    @Test
    public void textIsAddedEditedRestyledAndTurned() throws Exception {
        BGActivity a = open();
        View layer = a.mainstickerview;
        TextSticker text = addText(a);
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello, world!", text.getText());
        // A new 200x100 text is centred on the 300x200 layer: corners (0, 0) and (200, 100) map to
        // (50, 50) and (250, 150).
        assertArrayEquals(new float[]{50, 50, 250, 150}, mapped(text, 0, 0, 200, 100), 0.01f);

        // Two taps 60 ms apart make a double tap, which opens the edit dialog with the current
        // text.
        tap(layer, 150, 100);
        tap(layer, 150, 100);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = edit.findViewById(R.id.dialogEditText);
        assertEquals("Hello, world!", field.getText().toString());
        field.setText("Power!");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Power!", text.getText());

        Bitmap black = draw(layer);
        a.findViewById(R.id.textfont).performClick();
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("DejaVuSerif", fonts.getAdapter().getItem(1));
        fonts.performItemClick(null, 1, 1);
        // Picking the second font from the list must change the drawn pixels.
        assertFalse(black.sameAs(draw(layer)));
        a.findViewById(R.id.textcolorbutton).performClick(); // the picker opens on white
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker's default, white, is accepted unchanged. The text's former black pixels turn
        // white, so the white count must rise by more than 300.
        assertTrue(count(draw(layer), Color.WHITE) > count(black, Color.WHITE) + 300);

        // Measured from the centre (150, 100), the zoom icon at (250, 150) is 111.8 away at 26.6
        // degrees, and (110, 180) is 89.4 away at 116.6 degrees. That gives 0.8 times and +90
        // degrees, and the corner under the icon follows the finger.
        drag(layer, 250, 150, 110, 180); // the zoom icon: 0.8 times, a quarter turn
        assertArrayEquals(new float[]{110, 180}, mapped(text, 200, 100), 0.5f);
    }

    @Test
    public void textToolsWithoutTextStickerAskForOne() throws Exception {
        BGActivity a = open();
        for (int id : new int[]{R.id.italicbutton, R.id.underlinebutton, R.id.boldbutton, R.id.textfont,
                R.id.textcolorbutton, R.id.textshadow, R.id.textopacity, R.id.textsize}) {
            // Each button must show exactly one toast, the request for a text sticker, and no
            // dialog or size bar.
            int shown = ShadowToast.shownToastCount();
            a.findViewById(id).performClick();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(ADD_TEXT, ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GONE, a.findViewById(R.id.sizelayout).getVisibility());
    }

    @Test
    public void sizeBarAppliesOnlyTwentyToNinety() throws Exception {
        BGActivity a = open();
        addText(a);
        Bitmap at50 = size(a, 50);
        // Values below 20 are ignored, so the drawing stays as it was at 50. Likewise 91 leaves
        // the drawing at 90.
        assertTrue(at50.sameAs(size(a, 19)));
        Bitmap at20 = size(a, 20);
        assertFalse(at20.sameAs(at50));
        Bitmap at90 = size(a, 90);
        assertFalse(at90.sameAs(at20));
        assertTrue(at90.sameAs(size(a, 91)));
    }

    @Test
    public void textIconsFlipAndDeleteTheCurrentText() throws Exception {
        BGActivity a = open();
        View layer = a.mainstickerview;
        addText(a);
        ShadowLog.clear();
        Bitmap plain = draw(layer);
        // The text's frame spans (50, 50) to (250, 150); its corner icons are tapped here at
        // left-top and left-bottom, and at right-top below.
        tap(layer, 50, 50); // left-top: flip left-right
        Bitmap flipped = draw(layer);
        assertTrue(mirrored(plain, flipped, true));
        tap(layer, 50, 150); // left-bottom: flip up-down
        assertTrue(mirrored(flipped, draw(layer), false));
        a.findViewById(R.id.textsize).performClick(); // the size bar stays open
        tap(layer, 250, 50); // right-top: delete
        assertNull(a.mainstickerview.getCurrentSticker());
        ((SeekBar) a.findViewById(R.id.sizebar)).setProgress(55);
        // After the delete, moving the size bar must neither draw anything nor fail, so the layer
        // stays fully transparent.
        assertTrue(draw(layer).sameAs(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // The activity logs each sticker event under its TAG; the log was cleared after addText,
        // so only these three remain.
        assertEquals("onStickerFlipped onStickerFlipped onStickerDeleted",
                ShadowLog.getLogsForTag(a.TAG).stream().map(item -> item.msg).collect(Collectors.joining(" ")));
        a.findViewById(R.id.boldbutton).performClick();
        assertEquals(ADD_TEXT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCapturesStickerAndTextWithoutHandlesAndOpensFinalView() throws Exception {
        BGActivity a = open();
        pick(a, false, 0, 0);
        addText(a);
        a.findViewById(R.id.savebtn).performClick();
        assertEquals(FinalView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        Bitmap saved = FinalView.sharebitmap;
        assertArrayEquals(new int[]{300, 200}, new int[]{saved.getWidth(), saved.getHeight()});
        // The exact 51/102/204 colour is the sticker image's and the black is the text's. The
        // three yellow points below sit inside the delete handle, the resize handle and the text
        // frame's left edge.
        assertTrue(count(saved, Color.rgb(51, 102, 204)) > 1500); // the sticker's colour
        assertTrue(count(saved, Color.BLACK) > 300); // the text's
        // No delete or resize handle, no text frame.
        assertArrayEquals(new int[]{Color.YELLOW, Color.YELLOW, Color.YELLOW},
                new int[]{saved.getPixel(118, 45), saved.getPixel(182, 155), saved.getPixel(50, 100)});
    }

    @Test
    public void failedDownloadAddsNothingAndSaveStillHidesTheTextFrame() throws Exception {
        BGActivity a = open();
        RelativeLayout container = a.findViewById(R.id.container);
        int count = container.getChildCount();
        // Item 2's download fails, so the test waits only for the progress dialog to close, not
        // for a new child.
        Dialog progress = tapItem(a, false, 0, 2); // its image is missing on the server
        waitFor(() -> !progress.isShowing());
        assertEquals(count, container.getChildCount());
        addText(a);
        a.findViewById(R.id.savebtn).performClick();
        // (50, 100) is on the text frame's left edge, so yellow there means the frame was hidden
        // for the capture even after the failed download.
        assertEquals(Color.YELLOW, FinalView.sharebitmap.getPixel(50, 100));
    }

    @Test
    public void recreatedEditorKeepsItsPicture() throws Exception {
        // recreate() rebuilds the activity without calling bitmapInformation again, so the picture
        // must survive from the first instance.
        BGActivity a = start().recreate().get(); // as on turning the phone
        RelativeLayout container = a.findViewById(R.id.container);
        assertEquals(300, container.getLayoutParams().width);
        assertFalse(((BitmapDrawable) ((ImageView) a.findViewById(R.id.mainimage)).getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void backAsksFirstAndYesLeaves() throws Exception {
        BGActivity a = open();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_no).performClick();
        // "No" must close the dialog and leave the activity running. Only "Yes" in the second
        // dialog finishes it.
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(a.isFinishing());
    }

    /** Taps the button, a category and one of its items; returns the sticker the download adds. */
    private static StickerView pick(BGActivity a, boolean overlay, int category, int item) {
        RelativeLayout container = a.findViewById(R.id.container);
        int count = container.getChildCount();
        Dialog progress = tapItem(a, overlay, category, item);
        // The child count is read before the tap, so the new sticker is the child at that old
        // index.
        waitFor(() -> container.getChildCount() > count);
        assertFalse(progress.isShowing());
        return (StickerView) container.getChildAt(count);
    }

    /** Taps the button, a category and one of its items; returns the progress shown meanwhile. */
    private static Dialog tapItem(BGActivity a, boolean overlay, int category, int item) {
        GridView categories = a.findViewById(overlay ? R.id.overlayGridViewCategory : R.id.stickerGridViewCategory);
        GridView items = a.findViewById(overlay ? R.id.overlayGridView : R.id.stickerGridView);
        int image = overlay ? R.id.overlay_image : R.id.sticker_image;
        waitFor(() -> categories.getAdapter() != null);
        a.findViewById(overlay ? R.id.overlaybtn : R.id.stickerbtn).performClick();
        // The items grid's current adapter is kept so the wait below ends only when the category
        // tap has installed a new one.
        Object shown = items.getAdapter();
        cell(categories, category, image).performClick();
        waitFor(() -> items.getAdapter() != shown);
        cell(items, item, image).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The item tap shows the progress dialog with an ad at once, before the download ends.
        assertTrue(progress instanceof ProgressDialogWithNativeAd && progress.isShowing());
        return progress;
    }

    private static View cell(GridView grid, int position, int image) {
        // Lets pending layout run, so the grid has created its cell views before getChildAt.
        idle();
        return grid.getChildAt(position).findViewById(image);
    }

    private static TextSticker addText(BGActivity a) {
        a.findViewById(R.id.textbtn).performClick();
        a.findViewById(R.id.addbutton).performClick();
        return (TextSticker) a.mainstickerview.getCurrentSticker();
    }

    private static Bitmap size(BGActivity a, int progress) {
        ((SeekBar) a.findViewById(R.id.sizebar)).setProgress(progress);
        return draw(a.mainstickerview);
    }

    /** Whether the sticker draws its red delete handle around (x, y). */
    private static boolean handles(View sticker, int x, int y) {
        // True only when the drawn pixel is exactly opaque red, the delete handle's colour. Any
        // other colour there, or a transparent pixel, gives false.
        return draw(sticker).getPixel(x, y) == Color.RED;
    }

    /** Compares the ink of two drawings mirrored, away from the frame and the icons on its corners. */
    private static boolean mirrored(Bitmap before, Bitmap after, boolean leftRight) {
        int ink = 0;
        int fewest = Integer.MAX_VALUE;
        // Offsets -1, 0 and 1 are tried, and the smallest mismatch count is kept. The ink total is
        // recounted for each offset, so the last pass's total is used.
        for (int shift = -1; shift <= 1; shift++) { // mirrored glyphs may land a pixel apart
            int wrong = 0;
            ink = 0;
            // The window 81..218 by 52..147 keeps inside the frame from (50, 50) to (250, 150),
            // away from its lines and its corner icons.
            for (int y = 52; y < 148; y++) {
                for (int x = 81; x < 219; x++) {
                    // 299 - x mirrors across the 300-pixel width, and 199 - y across the 200-pixel
                    // height. A pixel counts as ink when its alpha is above 128.
                    int was = leftRight ? before.getPixel(299 - x + shift, y) : before.getPixel(x, 199 - y + shift);
                    boolean is = Color.alpha(after.getPixel(x, y)) > 128;
                    ink += is ? 1 : 0;
                    wrong += (Color.alpha(was) > 128) != is ? 1 : 0;
                }
            }
            fewest = Math.min(fewest, wrong);
        }
        // Passes only with more than 300 ink pixels and a best mismatch under a tenth of the ink.
        // For example, 500 ink allows at most 49 wrong pixels.
        return ink > 300 && fewest * 10 < ink;
    }

    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Counts exact ARGB matches, so anti-aliased edge pixels of a colour are not counted.
        return (int) Arrays.stream(pixels).filter(pixel -> pixel == color).count();
    }

    private static float[] mapped(TextSticker sticker, float... points) {
        // Maps the points in place through the sticker's matrix, from the text's own coordinates
        // to the layer's.
        sticker.getMatrix().mapPoints(points);
        return points;
    }

    private static Bitmap draw(View view) {
        // The bitmap matches the view's laid-out size, so the view must have been measured
        // already, or the width and height are zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails the test unless host.Device.waitFor returns true for the condition with 30000 as
        // its second argument.
        assertTrue(host.Device.waitFor(condition, 30000));
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Events 60 ms apart, so two taps make a double tap. */
    private void touch(View view, int action, float x, float y) {
        // Each event is 60 ms after the previous one. Tap pairs thus land 120 ms apart, close
        // enough to count as a double tap.
        clock += 60;
        // Down time and event time are equal, and the final 0 is the meta state. Each event is
        // dispatched through the view, so StickerView or the layer handles it as a real touch.
        MotionEvent event = MotionEvent.obtain(clock, clock, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
