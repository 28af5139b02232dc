/*
 * Drives the crop screen under Robolectric and reads real pixels back. Each test puts a 200x100
 * picture in the static CropBitmap and starts the activity. The picture is red on the left half
 * and blue on the right, so two pixels show whether it was flipped, rotated or cropped from the
 * right place. The helpers tap a view and let the main looper run 50 ms, render the crop view into
 * a bitmap, scroll the ratio list until a row exists, and capture the crop that the forward button
 * leaves in FinalView.sharebitmap.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode makes Canvas drawing real, so getPixel returns the colours that were
 * actually drawn, not blank defaults.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCropActivityTest {

    /** As the app would: set the static picture (200x100, red left half, blue right), then start. */
    private static CustomCropActivity open() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // The clip limits the following drawColor to x 100..199, so only the right half turns
        // blue.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        // This must be set before setup, because the tests expect the screen to show the picture
        // as soon as it is created.
        CustomCropActivity.CropBitmap = picture;
        return Robolectric.buildActivity(CustomCropActivity.class).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling 50 ms runs the work and short delays posted by the click, so assertions see its
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean red(Bitmap bitmap, int x, int y) {
        int color = bitmap.getPixel(x, y);
        // The loose thresholds still count pixels whose colour was blended by scaling at the
        // picture's edges.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    private static boolean blue(Bitmap bitmap, int x, int y) {
        int color = bitmap.getPixel(x, y);
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    /** What the crop view shows. */
    private static Bitmap screen(CustomCropActivity activity) {
        View crop = activity.findViewById(R.id.crop_view);
        // The view already has its laid-out size because setup ran a layout pass.
        Bitmap screen = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
        crop.draw(new Canvas(screen));
        return screen;
    }

    private static View ratio(CustomCropActivity activity, int position) {
        RecyclerView ratios = activity.findViewById(R.id.ratio_recycler);
        // RecyclerView only binds holders for rows on screen; scrolling and idling lets a layout
        // pass bind a far row such as 24, so the lookup below is not null.
        ratios.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ratios.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int titleColor(CustomCropActivity activity, int position) {
        // Selection is shown only through the title's text colour, so the tests compare that
        // colour.
        return ((Button) ratio(activity, position).findViewById(R.id.ratio_text)).getCurrentTextColor();
    }

    /** Taps forward; returns the crop handed to FinalView. */
    private static Bitmap forward(CustomCropActivity activity) {
        // Clearing first means a tap that hands nothing over returns null, not a crop from an
        // earlier tap.
        FinalView.sharebitmap = null;
        click(activity.getWindow().getDecorView(), R.id.iv_forward);
        return FinalView.sharebitmap;
    }

    @Test
    public void opensWithThePictureAndOriginalHighlighted() {
        CustomCropActivity activity = open();
        Bitmap shown = screen(activity);
        int w = shown.getWidth(), h = shown.getHeight();
        // Fitted to the width and all inside the undimmed crop box.
        assertTrue(red(shown, w / 4, h / 2) && blue(shown, w * 3 / 4, h / 2));
        // Row 2 at mid width lies above the letterboxed picture; alpha 0 there shows nothing, not
        // even a dim layer, is painted outside the image.
        assertEquals(0, Color.alpha(shown.getPixel(w / 2, 2)));

        // There are 25 ratio rows. Row 1 (Original) starts selected and row 0 (Free) does not.
        assertEquals(25, ((RecyclerView) activity.findViewById(R.id.ratio_recycler)).getAdapter().getItemCount());
        assertEquals(activity.getColor(R.color.selected_color), titleColor(activity, 1));
        assertEquals(Color.WHITE, titleColor(activity, 0));
        View last = ratio(activity, 24);
        assertEquals("Youtube\nVideo", ((Button) last.findViewById(R.id.ratio_text)).getText().toString());
        assertNotNull(((ImageView) last.findViewById(R.id.ratio_icon)).getDrawable());
    }

    @Test
    public void cropsAtTheChosenRatio() {
        CustomCropActivity activity = open();
        // The 1:1 box is limited by the 100 px height. Red at x 10 and blue at x 90 show that it
        // straddles the colour boundary at picture x 100.
        click(ratio(activity, 14), R.id.ratio_icon); // Profile picture, 1:1
        Bitmap square = forward(activity);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertTrue(red(square, 10, 50) && blue(square, 90, 50));
        assertEquals(activity.getColor(R.color.selected_color), titleColor(activity, 14));
        assertEquals(Color.WHITE, titleColor(activity, 1));

        // Original: the ratio of the picture as it is now.
        click(activity.getWindow().getDecorView(), R.id.ll_rotate_right);
        click(ratio(activity, 1), R.id.ratio_icon);
        Bitmap original = forward(activity);
        assertEquals(100, original.getWidth());
        assertEquals(200, original.getHeight());

        // Free: dragging the bottom-right corner resizes the box to any shape.
        click(activity.getWindow().getDecorView(), R.id.ll_rotate_left);
        click(ratio(activity, 0), R.id.ratio_icon);
        View crop = activity.findViewById(R.id.crop_view);
        // The picture is fitted to the view width, so one picture pixel is scale view pixels wide.
        // top is the empty band above the vertically centred picture.
        float scale = crop.getWidth() / 200f, top = (crop.getHeight() - 100 * scale) / 2;
        // Pressing at picture (199,99) grabs the bottom-right corner of a box that covers the
        // whole picture. Moving it to (150,50) leaves a 150x50 box anchored at (0,0).
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 199 * scale, top + 99 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150 * scale, top + 50 * scale, 0));
        Bitmap free = forward(activity);
        assertEquals(150, free.getWidth());
        assertEquals(50, free.getHeight());
    }

    @Test
    public void flipAndRotateTurnThePictureAndReloadTheView() {
        CustomCropActivity activity = open();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.ll_flip);
        Bitmap flipped = CustomCropActivity.CropBitmap;
        assertEquals(200, flipped.getWidth());
        assertTrue(blue(flipped, 10, 50) && red(flipped, 190, 50));
        // A blue left edge in the view shows that the view reloaded the flipped picture.
        assertTrue(blue(screen(activity), 2, screen(activity).getHeight() / 2));

        click(root, R.id.ll_rotate_right);
        Bitmap right = CustomCropActivity.CropBitmap;
        assertEquals(100, right.getWidth());
        assertEquals(200, right.getHeight());
        // A clockwise turn moves the flipped picture's left side (blue) to the top and its right
        // side (red) to the bottom.
        assertTrue(blue(right, 50, 10) && red(right, 50, 190));
        // The tall picture no longer reaches the sides of the view.
        assertEquals(0, Color.alpha(screen(activity).getPixel(2, screen(activity).getHeight() / 2)));

        // Turning left undoes the right turn and brings back the flipped 200x100 picture.
        click(root, R.id.ll_rotate_left);
        Bitmap left = CustomCropActivity.CropBitmap;
        assertEquals(200, left.getWidth());
        assertTrue(blue(left, 10, 50) && red(left, 190, 50));
    }

    @Test
    public void forwardOpensFinalViewAfterTheAdOrAtOnceOffline() {
        CustomCropActivity activity = open();
        // The crop is handed over at once, but nothing is started until the ad dialog is closed.
        assertEquals(200, forward(activity).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.saveLoadingIndicator).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ad_close);
        ComponentName finalView = new ComponentName(activity, FinalView.class);
        assertEquals(finalView, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // Clearing the active network makes the next screen see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CustomCropActivity offline = open();
        // Offline, FinalView starts straight away without an ad dialog, and the crop is still the
        // full 200x100 picture.
        assertEquals(100, forward(offline).getHeight());
        assertEquals(finalView, shadowOf(offline).getNextStartedActivity().getComponent());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CustomCropActivity activity = open();
        click(activity.getWindow().getDecorView(), R.id.iv_back);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(exit).getMessage().toString());
        // The negative button closes the dialog and keeps the screen. The positive button in the
        // second round finishes it.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing() || activity.isFinishing());
        click(activity.getWindow().getDecorView(), R.id.iv_back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
