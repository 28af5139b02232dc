/*
 * Exercises PreviewActivity under Robolectric: how it opens from the start screen's hero button,
 * its more-apps grid from the local backend, gallery and camera picks that hand a bitmap to
 * SuperPowerActivity, the permission round trip and the back dialog. setUp resets shared static
 * state before each test: decoding rejects non-image bytes, the editor's bitmap hand-off is
 * cleared and FileProvider's static cache is emptied. Picks are simulated by reading the intent
 * the activity started for a result and answering through receiveResult, with images written by
 * ImageIO into the app's cache folder. assertSuperPowerShows checks the common outcome of a good
 * pick.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Backend;
import host.Device;

/** The photo screen, opened from the start screen's hero button. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Order matters: grantThenExpect compares the requested names with this array element by
     * element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Decode as a device does: no bitmap from bytes that are no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Cleared so assertSuperPowerShows can only see a bitmap set during this test.
        SuperPowerActivity.setImageBitmap = null;
        // FileProvider keeps the folders it found in a static cache, but each test gets new ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private PreviewActivity open() {
        // Built with an explicit intent, as the start screen sends it.
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)).setup().get();
    }

    private PreviewActivity openGranted() {
        // Granting before the activity exists lets the buttons act at once instead of asking
        // first.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return open();
    }

    @Test
    public void opensFromHeroButtonWithPulsingButtonsAndReadyAdOfflineToast() {
        // Offline, the start screen opens the preview at once, with no ad dialog in between.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivheroes).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The start screen shows the same offline toast, so it is cleared; the toast checked below
        // comes from the preview.
        ShadowToast.reset();

        // The preview is built from the very intent the start screen started.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        assertTrue(preview.findViewById(R.id.camera_button).getAnimation() instanceof ScaleAnimation);
        assertTrue(preview.findViewById(R.id.gallery_button).getAnimation() instanceof ScaleAnimation);
        // slideRight is read by reflection and must already be running after setup.
        assertTrue(((Animation) ReflectionHelpers.getField(preview, "slideRight")).hasStarted());
        assertEquals(View.GONE, preview.findViewById(R.id.splascreen).getVisibility());
        assertEquals("please enable internet for more cool apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheMoreAppsGridFromTheServer() throws IOException {
        // Only this test needs the backend, so it starts it here instead of in setUp.
        Backend.ensureRunning();
        PreviewActivity preview = open();
        RecyclerView grid = preview.findViewById(R.id.rvMoreApps);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The server's list less the one app it leaves out; a tap opens that app's store page.
        assertTrue(Device.waitFor(() -> grid.getAdapter().getItemCount() == 3, 20000));
        // The grid is measured 1080 px wide with unspecified height and laid out at the measured
        // height, so every row gets a bound holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        View item = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sketch Filters", ((TextView) item.findViewById(R.id.appname_textView)).getText().toString());
        item.findViewById(R.id.app_icon_imageview).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.sketchfilters"), shadowOf(preview).getNextStartedActivity().getData());
    }

    @Test
    public void galleryPickOpensSuperPowerWithTheImage() throws IOException {
        PreviewActivity preview = openGranted();
        preview.findViewById(R.id.gallery_button).performClick();
        // The gallery button starts an ACTION_PICK for a result rather than a plain activity.
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 2000×1000 PNG, wider than the screen, so the hand-off shows the scaling to screen
        // width.
        File picked = image(new File(app.getCacheDir(), "holiday.png"), 2000, 1000);
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertSuperPowerShows(preview);
    }

    @Test
    public void cameraShotOpensSuperPowerWithThePhoto() throws IOException {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to an app.
        addCameraApp();
        PreviewActivity preview = openGranted();
        preview.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The output URI comes from the FileProvider whose authority is the package name plus
        // ".provider".
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        // Exactly one file is created in the app's external Pictures folder, named JPEG_, 8
        // digits, _, 6 digits, _, any suffix, then .jpg.
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("JPEG_\\d{8}_\\d{6}_.*\\.jpg"));
        // The camera app writes its photo through the URI it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result carries no data, so the activity must read the photo from the file it
        // created.
        shadowOf(preview).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertSuperPowerShows(preview);
    }

    @Test
    public void failedPicksAskAgainAndStay() throws IOException {
        PreviewActivity preview = openGranted();
        preview.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        // image() writes a valid PNG whatever the name, so the rejection comes from the .txt name,
        // not the bytes.
        File text = image(new File(app.getCacheDir(), "notes.txt"), 10, 10);
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("Please Select Only Supported Images", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A cancelled pick asks for another image.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("please select image again", ShadowToast.getTextOfLatestToast());

        // A picked file that does not decode (ResizeImage gives null) counts as a failed pick.
        ShadowToast.reset();
        File broken = new File(app.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "no image".getBytes());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertEquals("please select image again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Called directly with request code 1 and cancel: the same toast, and the screen neither
        // finishes nor starts anything.
        preview.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("please select image again", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedThenTheSameActionGoesOn() {
        addCameraApp();
        // Opened without grants, so each button first asks for permissions.
        PreviewActivity preview = open();
        preview.findViewById(R.id.gallery_button).performClick();
        grantThenExpect(preview, Intent.ACTION_PICK);
        // Revoking only CAMERA is enough for the camera button to ask for all three again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        preview.findViewById(R.id.camera_button).performClick();
        grantThenExpect(preview, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Answers the system permission request as the platform's dialog would, then checks the
     * pending action went on.
     */
    private void grantThenExpect(PreviewActivity preview, String action) {
        // Only the system's permission dialog starts; the action waits for its answer.
        Intent ask = shadowOf(preview).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Granted before the answer arrives, so any check the activity makes on the result sees
        // them granted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(preview).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0, 0}));
        assertEquals(action, shadowOf(preview).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksAndOnlyYesLeaves() {
        // No permissions needed: back shows the dialog whatever the grants.
        PreviewActivity preview = open();
        preview.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tv_no only dismisses; tv_yes on a second dialog finishes.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isFinishing());

        preview.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(preview.isFinishing());
    }

    private void assertSuperPowerShows(PreviewActivity preview) {
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(SuperPowerActivity.class.getName(), next.getComponent().getClassName());
        // The hand-off bitmap's width equals the display width, so the picked image was scaled to
        // the screen.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, SuperPowerActivity.setImageBitmap.getWidth());
        // A successful pick also finishes the preview.
        assertTrue(preview.isFinishing());
    }

    private void addCameraApp() {
        // Minimal ResolveInfo; package and class names only need to be present for the capture
        // intent to resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private static File image(File file, int width, int height) throws IOException {
        // Always writes PNG content, whatever extension the file name carries.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
