/*
 * Tests FinalActivity, the result screen that receives a finished picture through the static
 * sharebitmap. Before each test, setUp starts the host backend and clears FileProvider's static
 * root cache. Each test then puts a 200x100 blue bitmap in sharebitmap and starts the screen. The
 * tests cover watermarking and saving, the banner strip and more-apps grid, the rating dialog with
 * its stored count, share buttons that send the saved file through FileProvider, toasts for a
 * missing network or app, and the exit confirmation. The install and addActivity helpers fake
 * installed apps in the shadow package manager so that share and link intents resolve or fail.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;

import host.Backend;
import host.Device;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActivityTest {

    /**
     * This is the application whose shadow package manager the install helpers change and whose
     * preferences and network state the tests set.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.ensureRunning();
        // Each test has its own storage folder, but FileProvider caches the first roots per sandbox.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** As the previous screen does: set the static picture (200x100 blue), then start. */
    private static FinalActivity open() {
        return start().get();
    }

    private static ActivityController<FinalActivity> start() {
        // The bitmap must be set before setup, because opening the screen watermarks it and saves
        // it.
        FinalActivity.sharebitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        FinalActivity.sharebitmap.eraseColor(Color.BLUE);
        return Robolectric.buildActivity(FinalActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Scrolls the strip to a position and lays it out at once, before the banner timer's next tick. */
    private static View shown(RecyclerView list, int position) {
        // stopScroll cancels any smooth scroll the banner timer started, so scrollToPosition is
        // not overridden.
        list.stopScroll();
        list.scrollToPosition(position);
        // Measuring at the current exact size and laying out at once binds the holder for this
        // position, so the lookup below is not null and does not belong to another page.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static Intent next(FinalActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void install(String pkg, boolean withShareScreen) {
        // Registering PackageInfo alone makes the package count as installed but gives it no
        // activities. The tests use that to reach the "Disabled" toast.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (withShareScreen) {
            addActivity(new ComponentName(pkg, pkg + ".Share"), IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        }
    }

    private void addActivity(ComponentName name, IntentFilter filter) {
        // Implicit intents only resolve to activities whose filter has CATEGORY_DEFAULT, so the
        // category is added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void opensWatermarksSavesAndAnimates() {
        // The snapshot lets timer threads left over from earlier tests be excluded when counting.
        Set<Thread> earlier = Device.threads();
        ActivityController<FinalActivity> screen = start();
        FinalActivity activity = screen.get();
        int inMark = 0, outside = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                int changed = FinalActivity.sharebitmap.getPixel(x, y) != Color.BLUE ? 1 : 0;
                // The watermark may only change the 80x20 bottom-right corner (x 120..199, y
                // 80..99). Every other pixel must stay blue.
                if (x >= 120 && y >= 80) inMark += changed;
                else outside += changed;
            }
        }
        assertTrue(inMark > 0);
        assertEquals(0, outside);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SuperPowerVFX").listFiles();
        assertEquals(1, saved.length);
        // The single saved file is named with a random UUID, and version 4 confirms it is randomly
        // generated.
        assertEquals(4, UUID.fromString(saved[0].getName().replace(".jpg", "")).version());
        // The media scanner must have received that exact path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

        assertTrue(activity.slideRight.hasStarted());
        // The store button shakes now and again 2 s later.
        Animation firstShake = activity.moreAppAnimation;
        assertNotNull(firstShake);
        // A new Animation object within 6 s shows that a second shake ran.
        assertTrue(Device.waitFor(() -> activity.moreAppAnimation != firstShake, 6000));
        // The banner timer and one shake timer run, after a return too; closing stops both.
        screen.pause().resume();
        // Counting against the snapshot after a pause and resume would give 3 if resume started a
        // timer without cancelling the old one.
        assertTrue(Device.waitFor(() -> Device.timersBesides(earlier) == 2, 2000));
        screen.pause().stop().destroy();
        assertTrue(Device.waitFor(() -> Device.timersBesides(earlier) == 0, 2000));
    }

    @Test
    public void bannersLoadAndOpenTheStore() {
        FinalActivity activity = open();
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        // Banners arrive in the background, so the test waits up to 10 s for all three.
        assertTrue(Device.waitFor(() -> banners.getAdapter().getItemCount() == 3, 10000));
        View first = shown(banners, 0);
        assertEquals("Frames for every photo", ((TextView) first.findViewById(R.id.packageDesc)).getText().toString());
        // Each banner's button opens the store page for that banner's package.
        click(first, R.id.cta);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoframes&hl=en",
                next(activity).getDataString());
        // promoApp "0": taps do nothing.
        click(shown(banners, 2), R.id.banner_layout);
        assertNull(next(activity));
    }

    @Test
    public void moreAppsFillTheGridAndOpenTheirLink() {
        FinalActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvMoreApps);
        // Two apps fill the grid. The idle afterwards lets layout bind their holders.
        assertTrue(Device.waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        idle();
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Neon Text", ((TextView) first.findViewById(R.id.appname_textView)).getText().toString());
        click(first, R.id.app_icon_imageview);
        // Grid icons use the market: scheme, unlike the banners' https pages.
        assertEquals("market://details?id=com.example.neontext", next(activity).getDataString());
    }

    @Test
    public void ratingDialogShowsUntilEitherButtonSetsTheCount() {
        FinalActivity first = open();
        // The shown-count lives in the activity's own private preferences, so later screens read
        // it back.
        SharedPreferences prefs = first.getPreferences(Context.MODE_PRIVATE);
        click(dialog(), R.id.btSuggestions);
        assertEquals(1, prefs.getInt("count", 0));
        assertEquals("feedback@mail.example", next(first).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Resetting the shadow clears the last dialog, so the null check below proves that no
        // dialog was shown.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());

        // Putting the count back to 0 brings the dialog back for the next screen.
        prefs.edit().putInt("count", 0).apply();
        FinalActivity second = open();
        click(dialog(), R.id.btRating);
        assertEquals(1, prefs.getInt("count", 0));
        assertEquals("market://details?id=" + app.getPackageName(), next(second).getDataString());
        // No app opens market: links: the https page instead.
        prefs.edit().putInt("count", 0).apply();
        FinalActivity third = open();
        // With checkActivities on, starting an intent that no activity matches fails. Only an
        // https viewer is registered here, so the market link fails and the https page is used.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        addActivity(new ComponentName("com.example.browser", "com.example.browser.Main"), web);
        click(dialog(), R.id.btRating);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next(third).getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareButtonsSendTheImageThroughTheFileProvider() {
        // One app has a matching share screen and the other does not. Both still receive a send
        // intent naming their package.
        install("com.facebook.katana", true);
        install("com.instagram.android", false);
        FinalActivity activity = open();
        // The URI is the provider authority (package + ".provider") with the "external" root,
        // mapping to SuperPowerVFX/image.jpg on external storage.
        Uri image = Uri.parse("content://" + app.getPackageName() + ".provider/external/SuperPowerVFX/image.jpg");
        View root = activity.getWindow().getDecorView();
        for (int id : new int[]{R.id.llFacebook, R.id.llInstagram}) {
            click(root, id);
            Intent send = next(activity);
            assertEquals(id == R.id.llFacebook ? "com.facebook.katana" : "com.instagram.android", send.getPackage());
            assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SuperPowerVFX/image.jpg").length() > 0);
        // No toast means neither tap hit an error path.
        assertNull(ShadowToast.getTextOfLatestToast());

        click(root, R.id.llShare);
        // The plain share button wraps its SEND intent in a chooser, so the content is read from
        // EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(root, R.id.llMore);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", next(activity).getDataString());
    }

    @Test
    public void shareButtonsToastWhatIsMissing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored halfway through.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FinalActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals("Plz Enable Internet For More Cool App!", ShadowToast.getTextOfLatestToast());
        // No banners: each timer tick (every 2 s) keeps the strip on the first page.
        Device.waitFor(() -> false, 2600);
        assertEquals(0, activity.currentPage);
        int[] buttons = {R.id.llFacebook, R.id.llInstagram, R.id.llShare, R.id.llMore};
        for (int i = 0; i < buttons.length; i++) {
            click(root, buttons[i]);
            // The first three buttons show one network message and the More button shows another.
            assertEquals(i < 3 ? " Plz Check Your Network Connection" : "Check your Internet connection",
                    ShadowToast.getTextOfLatestToast());
        }
        // Back online with no app installed, the share buttons report the missing app.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(root, R.id.llFacebook);
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        click(root, R.id.llInstagram);
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        // Installing the app without a share screen turns the toast into "Disabled", and no tap
        // starts anything.
        install("com.facebook.katana", false);
        click(root, R.id.llFacebook);
        assertEquals("Facebook App is Disabled", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void galleryToastsAndBackAsksFirst() {
        FinalActivity activity = open();
        click(activity.getWindow().getDecorView(), R.id.gallery);
        assertEquals("Image Saved To Gallery", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        // "No" closes the dialog and keeps the screen. "Yes" in a new dialog finishes it.
        click(back.getWindow().getDecorView(), R.id.tv_no);
        assertFalse(back.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        click(dialog(), R.id.tv_yes);
        assertTrue(activity.isFinishing());
    }
}
