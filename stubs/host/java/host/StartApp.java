/*
 * Starts the backend server on port 18080, launches MainActivity under Robolectric with OpenGL ES
 * 2 reported, waits up to 20 seconds for both banner and more-apps lists to fill, then prints the
 * visible texts and item counts and saves the drawn decor view as target/start-screen.png; the
 * server is stopped even on failure.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, launches MainActivity under
 * Robolectric as a device would, lets the start screen's loads finish, prints what the screen
 * shows and saves it as target/start-screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18080);
        try {
            Device.reportOpenGles2();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            RecyclerView banners = activity.findViewById(R.id.rvBanner);
            RecyclerView moreApps = activity.findViewById(R.id.rvMoreApps);
            Device.waitFor(() -> count(banners) > 0 && count(moreApps) > 0, 20000);
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            System.out.println("== Start screen (MainActivity)");
            printTexts(root);
            System.out.println("banners: " + count(banners));
            System.out.println("more apps: " + count(moreApps));

            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static int count(RecyclerView view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
