package com.telrania.superpowerseffects.photomontages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.Device.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.pojo.AppSettings;
import com.telrania.superpowerseffects.photomontages.pojo.BannerPOJO;
import com.telrania.superpowerseffects.photomontages.utils.Addialogstart;
import com.telrania.superpowerseffects.photomontages.utils.LinePagerIndicatorDecoration;

import host.Backend;
import host.Device;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start screen (MainActivity) against the backend stand-in and its data (stubs/backend/data). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base that the backend's icon and banner file names are resolved against; asserts compare
     * whole URLs, such as FILES + "icon_2.png".
     */
    private static final String FILES = "http://127.0.0.1:" + Backend.PORT + "/files/";

    /**
     * Runs before every test, including those that never reach the backend, so it answers before
     * any activity sends its first request.
     */
    @Before
    public void setUp() throws Exception {
        Backend.ensureRunning();
    }

    /**
     * Set only by start(); tests that build the activity themselves leave it null, since JUnit
     * makes a new instance for each test.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app (permissions granted) and waits for banners, more apps and exit apps. */
    private MainActivity start() {
        // Granting must come first: the activity asks for permissions while it starts, as the
        // first test shows, and would otherwise request them.
        grantAll();
        // setup() takes the activity through create, start and resume, which is where its requests
        // to the backend go out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // The backend data yields 3 banners, 3 more apps and 2 exit apps after the exclusions; all
        // three lists fill asynchronously, so the test waits with a 30 s limit.
        assertTrue(waitFor(() -> a.alBanner.size() == 3 && a.alMoreApps.size() == 3 && a.alExitApps.size() == 2, 30000));
        return a;
    }

    private static void grantAll() {
        // Granted on the application's shadow, so every activity built afterwards in this test
        // sees all three as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Turns each element into a string so a list of POJOs can be compared in one assertEquals
     * against Arrays.asList.
     */
    private static <T> List<String> map(List<T> list, Function<T, String> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** Scrolls the strip to a position and lays it out at once (no timer tick runs in between). */
    private static RecyclerView.ViewHolder holderAt(RecyclerView rv, int position) {
        // scrollToPosition only records the target; the measure with EXACTLY specs at the current
        // size and the layout call run the pass now, so the holder is bound instead of null.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Action and data of the next activity started, or null. */
    private static String nextStartedUrl(MainActivity a) {
        // Robolectric removes the intent it returns, so each call reports the next start once; two
        // equal answers in a row mean two starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void opensFullScreenPortraitAsksPermissionsAndRestartsSlide() {
        // Built without grants, so the activity must ask for its permissions.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // The request goes out with code 1 and the same permissions, in the same order, as the
        // activity's PERMISSIONS array.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(a.PERMISSIONS),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));

        // The 3 s slide runs, then starts again 5 s after its end.
        Animation slide = a.slideRight;
        // The loop idles the main looper 100 ms at a time, up to 150 steps (15 s), until the
        // animation's start time changes.
        long firstStart = slide.getStartTime();
        for (int i = 0; i < 150 && slide.getStartTime() == firstStart; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Pause is the gap between the end of the first run and the next start; a 3000 ms slide
        // restarted 8050 ms after its first start gives 5050. The 200 ms window leaves room for
        // the 100 ms idle steps.
        long pause = slide.getStartTime() - firstStart - slide.getDuration();
        assertTrue("pause " + pause, pause >= 5000 && pause < 5200);

        // With all three granted nothing is asked.
        grantAll();
        // A fresh activity built after granting has no recorded request at all.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void startsWithBannersAndMoreAppsFromBackend() {
        MainActivity a = start();
        // Banners: the excluded package and the entry without packageId are left out.
        assertEquals(Arrays.asList("com.example.photoframes", "com.example.collagemaker", "com.example.sketchfilters"),
                map(a.alBanner, BannerPOJO::getPackageId));
        // Index 1 is the collage entry once the two excluded entries are dropped; both its image
        // URLs are resolved against FILES.
        assertEquals(FILES + "icon_2.png", a.alBanner.get(1).getIcon());
        assertEquals(FILES + "banner_2.png", a.alBanner.get(1).getImageNew());
        // Paging comes from the PagerSnapHelper installed as fling listener, and the indicator is
        // the first item decoration.
        assertEquals(3, a.rvBanner.getAdapter().getItemCount());
        assertTrue(a.rvBanner.getOnFlingListener() instanceof PagerSnapHelper);
        assertTrue(a.rvBanner.getItemDecorationAt(0) instanceof LinePagerIndicatorDecoration);
        // holderAt forces a layout so the second banner's holder exists.
        View banner = holderAt(a.rvBanner, 1).itemView;
        assertEquals("Put photos side by side", ((TextView) banner.findViewById(R.id.packageDesc)).getText().toString());
        // Images load asynchronously, so the test waits up to 10 s for both drawables to be set.
        assertTrue(waitFor(() -> ((ImageView) banner.findViewById(R.id.icon)).getDrawable() != null
                && ((ImageView) banner.findViewById(R.id.banner_icon_imageview)).getDrawable() != null, 10000));

        // More apps: a 4-column grid of name and icon, without the excluded app.
        assertEquals(4, ((GridLayoutManager) a.rvMoreApps.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Photo Frames", "Collage Maker", "Sketch Filters"), map(a.alMoreApps, AppSettings::getAppName));
        assertEquals(FILES + "icon_3.png", a.alMoreApps.get(2).getAppiconImage());
        // No forced layout here: after setup the grid already has a bound holder for the third
        // item.
        View item = a.rvMoreApps.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sketch Filters", ((TextView) item.findViewById(R.id.appname_textView)).getText().toString());
        item.findViewById(R.id.app_icon_imageview).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.sketchfilters", nextStartedUrl(a));
    }

    @Test
    public void bannerTimerWrapsAndTapsOpenStoreOnlyForPromoApps() {
        MainActivity a = start();
        // One banner a tick, back to the first after the last, and the strip follows.
        assertTrue(waitFor(() -> a.currentPage == 2, 15000));
        assertTrue(waitFor(() -> a.currentPage == 0, 6000));
        LinearLayoutManager lm = (LinearLayoutManager) a.rvBanner.getLayoutManager();
        // The scroll follows currentPage asynchronously, so the looper is idled 50 ms at a time,
        // for up to 1 s, until the first fully visible item matches.
        for (int i = 0; i < 20 && lm.findFirstCompletelyVisibleItemPosition() != a.currentPage; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(a.currentPage, lm.findFirstCompletelyVisibleItemPosition());

        // promoApp "1": banner and button open its store page; promoApp "0": nothing opens.
        RecyclerView.ViewHolder promo = holderAt(a.rvBanner, 0);
        promo.itemView.performClick();
        String store = Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.example.photoframes&hl=en";
        assertEquals(store, nextStartedUrl(a));
        // The call-to-action button starts the same store intent as the banner itself.
        promo.itemView.findViewById(R.id.cta).performClick();
        assertEquals(store, nextStartedUrl(a));
        // A single null check covers both clicks: had either started an activity, its intent would
        // still be queued.
        RecyclerView.ViewHolder other = holderAt(a.rvBanner, 2);
        other.itemView.performClick();
        other.itemView.findViewById(R.id.cta).performClick();
        assertNull(nextStartedUrl(a));
    }

    @Test
    public void storeButtonsFillFromResponse() {
        MainActivity a = start();
        // al_size and al_timerButtons both reach 2 from the backend's store list.
        assertTrue(waitFor(() -> a.al_size == 2, 10000));
        assertEquals(2, a.al_timerButtons.size());
    }

    @Test
    public void backShowsExitAppsDialogOkFinishesCancelCloses() {
        // Threads alive before the activity starts, so the final check leaves out any that already
        // existed.
        Set<Thread> earlier = Device.threads();
        MainActivity a = start();
        a.onBackPressed();
        // The exit dialog is the latest dialog created, with its own 3-column grid of exit apps.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        RecyclerView grid = exit.findViewById(R.id.rvExit);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Color Splash", "Blur Background"), map(a.alExitApps, AppSettings::getAppName));
        // Cancel only dismisses; the activity keeps running.
        exit.findViewById(R.id.bt_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // bt_ok is looked up on the same dialog object, so the second back is expected to show
        // that dialog again rather than build a new one.
        exit.findViewById(R.id.bt_ok).performClick();
        assertTrue(a.isFinishing());
        // Closed, the screen's banner timer stops.
        controller.pause().stop().destroy();
        // Once the activity is destroyed, no timer started after the snapshot may remain; the
        // check allows 2 s.
        assertTrue(waitFor(() -> Device.timersBesides(earlier) == 0, 2000));
    }

    @Test
    public void heroButtonShowsAdThenOpensPreview() {
        MainActivity a = start();
        // Online, the hero button first shows the Addialogstart ad and starts nothing yet.
        a.findViewById(R.id.ivheroes).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof Addialogstart && ad.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        ad.findViewById(R.id.btn_ad_close).performClick();
        // Idling runs the work posted when the ad closes; only then is PreviewActivity started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartToastsOpensPreviewAtOnceAndAsksBeforeExit() {
        // A null active network makes the activity see itself as offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        grantAll();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("please enable internet for more cool apps", ShadowToast.getTextOfLatestToast());
        // The exit list still loads (no network check there), yet back asks plainly (below).
        assertTrue(waitFor(() -> a.alExitApps.size() == 2, 30000));
        // No banners: each timer tick (every 2 s) keeps the strip on the first page.
        waitFor(() -> false, 2100);
        assertEquals(0, a.currentPage);

        a.findViewById(R.id.ivheroes).performClick();
        // Offline no ad dialog is shown: the preview starts at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        assertExitDialogAsks(a);
    }

    /** Back shows the plain "Exit!" dialog: No keeps the app, Yes finishes it. */
    private static void assertExitDialogAsks(MainActivity a) {
        // Unlike the exit-apps dialog, this one is a plain AlertDialog found through
        // ShadowAlertDialog.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit!", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing and finishing happen in posted work, so the looper is idled after each button
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The second back builds a new AlertDialog, so the latest one is fetched again instead of
        // reusing ask.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void responseMissingAKeyKeepsWhatCameBefore() throws Exception {
        MainActivity a = start();
        assertTrue(waitFor(() -> a.al_size == 2, 10000));
        // Port 0 lets the system pick a free loopback port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // "/none" answers an empty JSON object; any other path gets iconUrl, appUrl and two
            // promoAds, where A has name, icon and appId and B has only a name.
            byte[] body = (ex.getRequestURI().getPath().equals("/none") ? "{}"
                    : "{\"iconUrl\":\"i/\",\"appUrl\":\"u/\",\"promoAds\":[{\"name\":\"A\",\"icon\":\"a\",\"appId\":\"x\"},"
                    + "{\"name\":\"B\"}]}").getBytes(StandardCharsets.UTF_8);
            // The content length is the exact body length, so the client reads the whole body and
            // the exchange can close.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // Banners (no "imageUrl") and more apps (B has no "appId") keep what they had; the store
            // list keeps A but not its count; the exit list is emptied first, so back asks plainly.
            for (String name : new String[] {"makeJsonObjectRequest", "newmakeJsonObjectRequest",
                    "makeJsonObjectRequestForPLStore", "makeJsonObjectRequestMoreApps"}) {
                Method request = MainActivity.class.getDeclaredMethod(name, String.class);
                request.setAccessible(true);
                request.invoke(a, url + (name.endsWith("MoreApps") ? "none" : "part"));
            }
            // Both lists grow by A alone: al_timerButtons goes from 2 to 3 and alMoreApps from 3
            // to 4, because B, without appId, is skipped.
            assertTrue(waitFor(() -> a.alExitApps.isEmpty() && a.al_timerButtons.size() == 3 && a.alMoreApps.size() == 4, 10000));
            assertEquals(3, a.alBanner.size());
            assertEquals(Arrays.asList("Photo Frames", "Collage Maker", "Sketch Filters", "A"), map(a.alMoreApps, AppSettings::getAppName));
            // al_size stays at its earlier 2 although al_timerButtons now holds 3.
            assertEquals(2, a.al_size);
            assertExitDialogAsks(a);
        } finally {
            // In finally, so the port is released even when an assert fails; 0 means no delay
            // before stopping.
            server.stop(0);
        }
    }
}
