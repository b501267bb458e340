/*
 * Base class for the app tests, run under Robolectric against a fresh TrackingServer before each
 * test and stopped after it. The helpers open the launcher and wait for the list to fill, build a
 * row view, or follow the add or edit button into FenceDetail. waitFor lets replies from
 * background threads reach the paused main looper.
 */
package gps.toanthangtracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.TrackingServer;

/** Runs the app against the server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected TrackingServer server;
    protected ActivityController<MainActivity> main;
    protected ListView list;

    @Before
    public void startServer() throws Exception {
        // start(0) lets the system pick the port. Writing ServerUrl before every test also undoes
        // any change an earlier test made to this static field.
        server = new TrackingServer().start(0);
        Common.ServerUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Replies arrive on other threads and are posted to the paused main looper.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms, about ten seconds, idling the looper each round so
        // posted replies run; the final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void openList(int rows) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = main.get().findViewById(R.id.lvfence);
        // Both checks are needed, because the adapter appears only once the reply has arrived and
        // the count must then match the expected rows.
        waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
    }

    protected View row(int position) {
        // Asks the adapter for a fresh row without a recycled view, so a test gets a view bound to
        // that position without the ListView laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens FenceDetail as Fence does: from btn_addfence (position -1) or a row's edit button. */
    protected FenceDetail openDetail(int position) throws InterruptedException {
        // The list must first hold every server fence, so that the row at the given position
        // exists.
        openList(server.fences.size());
        (position < 0 ? main.get().findViewById(R.id.btn_addfence) : row(position).findViewById(R.id.btn_fence_edit)).performClick();
        // Robolectric records started activities instead of opening them, so the recorded intent
        // is used to build FenceDetail here.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(FenceDetail.class, intent).setup().get();
    }
}
