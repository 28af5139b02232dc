/*
 * Tests FinalView, the result screen that receives the edited picture through the static
 * bitmapInformation hand-off. start builds a bitmap of the given size in one fill colour, hands it
 * over, starts the screen, and drops any permission-request intent, so next() later sees only
 * intents from taps. Each started screen is recorded so tearDown can destroy any still running,
 * which stops its shake timer. The tests cover watermark placement, saving a PNG through
 * MediaStore, the permission flow, a missing bitmap, when the rating dialog shows, share and
 * gallery intents, the more-apps grid, the store button's timer, and the ad slot.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;

import host.Device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The result screen, started as BGActivity's save starts it: bitmap hand-off, then FinalView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalViewTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Every controller from start() is kept here for tearDown.
     */
    private final List<ActivityController<FinalView>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        host.Backend.ensureRunning();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops each screen's shake timer.
        for (ActivityController<FinalView> c : started) {
            // Screens that a test already destroyed are skipped, so each one is destroyed only
            // once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private ActivityController<FinalView> start(int w, int h) {
        Bitmap edited = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        edited.eraseColor(0xFF204060);
        FinalView.bitmapInformation(edited);
        ActivityController<FinalView> c = Robolectric.buildActivity(FinalView.class).setup();
        shadowOf(c.get()).clearNextStartedActivities(); // the permission request, if any
        started.add(c);
        return c;
    }

    private static String savedPath(FinalView a) {
        // The save finishes after setup returns, so this waits up to 10 s for the private path
        // field to be set.
        Device.waitFor(() -> ReflectionHelpers.getField(a, "finalImagePath") != null, 10000);
        return ReflectionHelpers.getField(a, "finalImagePath");
    }

    private Intent next(FinalView a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void watermarksAndSavesPngInAppPicturesFolderHandingBackItsUri() {
        // With the permission granted the screen saves at once. The registered stream captures the
        // bytes written to the first inserted image, .../media/1.
        shadowOf(app).grantPermissions(WRITE);
        ContentResolver resolver = app.getContentResolver();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(resolver).registerOutputStream(uri, file);
        FinalView a = start(900, 600).get();

        // The mark is a third of the width wide, in the bottom-right corner: its visible part
        // is where the drawable's visible part lands when scaled to 300 px wide.
        Bitmap mark = BitmapFactory.decodeResource(a.getResources(), R.drawable.watermarkfront);
        // The mark is 300 px wide (900 / 3) and keeps its aspect ratio. For example, a 600x200
        // drawable gives k 0.5 and markH 100, so the mark spans x 600..899 and y 500..599 in the
        // 900x600 picture.
        float k = 300f / mark.getWidth();
        int markH = (int) (300 / ((float) mark.getWidth() / mark.getHeight()));
        // In the drawable the visible part is what differs from transparent 0. In the result it is
        // what differs from the fill colour. A tolerance of 2 px allows for rounding when scaling.
        int[] want = box(mark, 0), got = box(FinalView.sharebitmap, 0xFF204060);
        assertEquals(600 + want[0] * k, got[0], 2);
        assertEquals(600 - markH + want[1] * k, got[1], 2);
        assertEquals(600 + want[2] * k, got[2], 2);
        assertEquals(600 - markH + want[3] * k, got[3], 2);

        assertEquals(uri.toString(), savedPath(a));
        ContentValues values = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Super Power Effects", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] png = file.toByteArray();
        // Decoding the written PNG must give back the watermarked bitmap pixel for pixel.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(FinalView.sharebitmap));
    }

    /** Bounding box {left, top, right, bottom} of the pixels that differ from the given colour. */
    private static int[] box(Bitmap b, int background) {
        // The box starts inverted (left and top at the far edge, right and bottom at 0), so the
        // first differing pixel sets all four sides. Right and bottom are exclusive, hence x + 1
        // and y + 1. With no differing pixel the box stays {w, h, 0, 0}.
        int[] r = {b.getWidth(), b.getHeight(), 0, 0};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) != background) {
                    r = new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x + 1), Math.max(r[3], y + 1)};
                }
            }
        }
        return r;
    }

    @Test
    public void withoutPermissionAsksAndSavesOnlyOnceGranted() {
        FinalView a = start(90, 60).get();
        assertEquals(WRITE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(a).getLastRequestedPermission().requestCode;

        a.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial nothing is inserted within 500 ms.
        assertFalse(Device.waitFor(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty(), 500));

        shadowOf(app).grantPermissions(WRITE);
        a.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the same request code triggers the save into MediaStore images.
        assertTrue(savedPath(a).startsWith("content://media/external/images/media/"));
    }

    @Test
    public void withoutBitmapToastsAndCloses() {
        FinalView.bitmapInformation(null);
        // Only create runs, because the screen should toast and finish before it shows anything.
        FinalView a = Robolectric.buildActivity(FinalView.class).create().get();
        assertEquals("Something went wrong,Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingDialogOnFirstFourthSeventhVisitUntilAlreadyGiven() {
        StringBuilder shown = new StringBuilder();
        for (int visit = 1; visit <= 10; visit++) {
            ActivityController<FinalView> c = start(30, 30);
            // Over ten visits the dialog must show on visits 1, 4 and 7 only. Pressing "Already
            // rated" on visit 7 keeps it off on visit 10.
            if (c.get().ratingDialog.isShowing()) {
                shown.append(visit).append(' ');
                if (visit == 1) { // the title and each button text on one line
                    // Idling lets the dialog lay out, so getLineCount reflects the real wrapping.
                    shadowOf(Looper.getMainLooper()).idle();
                    ArrayList<View> texts = new ArrayList<>();
                    for (String t : new String[]{"Enjoying the app?", "Rate now", "Send suggestions", "Already rated"}) {
                        c.get().ratingDialog.getWindow().getDecorView().findViewsWithText(texts, t, View.FIND_VIEWS_WITH_TEXT);
                    }
                    assertEquals(4, texts.size());
                    for (View t : texts) assertEquals(((TextView) t).getText().toString(), 1, ((TextView) t).getLineCount());
                }
                if (visit == 7) {
                    c.get().btAlreadyGiven.performClick();
                    assertFalse(c.get().ratingDialog.isShowing());
                }
            }
            // Each visit's screen is destroyed before the next one, so shake timers do not pile
            // up.
            c.pause().stop().destroy();
        }
        assertEquals("1 4 7 ", shown.toString());
    }

    @Test
    public void ratingButtonsMailRateWithHttpsFallbackAndClose() {
        FinalView a = start(30, 30).get();
        a.btSuggestions.performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The suggestion mail goes to exactly one address and closes the dialog.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertFalse(a.ratingDialog.isShowing());

        // No market app: the store's web page opens instead.
        shadowOf(app).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        a.ratingDialog.show();
        a.btRating.performClick();
        assertEquals(page, next(a).getDataString());
        String market = "market://details?id=" + a.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        a.ratingDialog.show();
        a.btRating.performClick();
        assertEquals(market, next(a).getDataString());
        assertFalse(a.ratingDialog.isShowing());

        // Both close buttons shut the dialog without starting anything.
        for (View close : new View[]{a.bt_cancel, a.bt_close}) {
            a.ratingDialog.show();
            close.performClick();
            assertFalse(a.ratingDialog.isShowing());
            assertNull(next(a));
        }
    }

    @Test
    public void shareOpensChooserWithSavedImage() {
        shadowOf(app).grantPermissions(WRITE);
        FinalView a = start(90, 60).get();
        String saved = savedPath(a);
        a.findViewById(R.id.image_share).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The shared stream is the same MediaStore URI that the save recorded.
        assertEquals(Uri.parse(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookAndInstagramCardsHiddenFromApi29() {
        FinalView a = start(30, 30).get();
        assertEquals(View.GONE, a.findViewById(R.id.cv_fb).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cv_insta).getVisibility());
    }

    @Test
    public void moreAppsGridOpensLinksAndToastsWhenNothingOpens() {
        FinalView a = start(30, 30).get();
        RecyclerView grid = a.findViewById(R.id.rvMoreApps);
        // This waits until both grid children are laid out, so getChildAt is not null.
        Device.waitFor(() -> grid.getChildCount() == 2, 10000);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.cartoonfaces", next(a).getDataString());

        // From here an intent with no matching activity fails, so the second item's link shows a
        // toast instead.
        shadowOf(app).checkActivities(true);
        grid.getChildAt(1).performClick();
        assertEquals("Item Not Avail!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeButtonShakesEvery2sAndOpensDeveloperPageOnlyOnline() {
        Set<Thread> earlier = Device.threads();
        ActivityController<FinalView> c = start(30, 30);
        FinalView a = c.get();
        // The first shake starts only after a delay, so the test waits for the animation to exist.
        assertTrue(Device.waitFor(() -> a.moreAppAnimation != null, 5000));
        Animation first = a.moreAppAnimation;
        assertTrue(first.hasStarted());
        // A different Animation object within 6 s shows that the timer started a second shake.
        assertTrue(Device.waitFor(() -> a.moreAppAnimation != first, 6000));

        a.play_str_btn.performClick();
        assertTrue(next(a).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.play_str_btn.performClick();
        // Offline, the store button starts nothing and toasts.
        assertNull(next(a));
        assertEquals(" Plz Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        // Away, the shake timer stops; back, one runs again.
        c.pause();
        // Pausing must end every timer thread this screen started. Resuming must start exactly one
        // new one.
        assertTrue(Device.waitFor(() -> Device.timersBesides(earlier) == 0, 2000));
        c.resume();
        assertEquals(1, Device.timersBesides(earlier));
    }

    @Test
    public void galleryOpensPickerOnAppPicturesFolderThroughFileProvider() {
        // On a device the public Pictures folder lies inside external storage; make the host agree.
        // FileProvider caches its roots statically, and each test has its own folders: drop them.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        FinalView a = start(30, 30).get();
        a.findViewById(R.id.ll_gallery).performClick();
        // The roots are cleared again so later tests do not see this test's folder mapping.
        roots.clear();
        Intent picker = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The space in the folder name is percent-encoded in the content URI.
        assertEquals("content://" + a.getPackageName() + ".provider/external/Pictures/Super%20Power%20Effects",
                picker.getDataString());
    }

    @Test
    public void adSlotFilledAndDestroyedWithScreen() {
        ActivityController<FinalView> c = start(30, 30);
        LinearLayout slot = c.get().findViewById(R.id.native_ad_container);
        // The ad slot holds one view while the screen lives, and destroying the screen empties it.
        assertEquals(1, slot.getChildCount());
        c.pause().stop().destroy();
        assertEquals(0, slot.getChildCount());
    }
}
