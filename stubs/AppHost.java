/*
 * The README's start: Android's host here is Robolectric. Starts the server stand-in on the port
 * that Common.ServerUrl names, opens the launcher activity, waits until the fence list has
 * loaded, writes a screenshot of the window to target/screenshot.png, and stops both.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import gps.toanthangtracking.MainActivity;
import gps.toanthangtracking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    @Test
    public void start() throws Exception {
        TrackingServer server = new TrackingServer().start(TrackingServer.DEFAULT_PORT);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            ListView list = controller.get().findViewById(R.id.lvfence);
            for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            View window = controller.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Fences shown: " + list.getCount() + "; screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}
