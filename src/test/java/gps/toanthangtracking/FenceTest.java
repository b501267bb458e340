package gps.toanthangtracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class FenceTest extends WithServer {

    @Test
    public void launcherListsServerFences() throws Exception {
        openList(2);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof Fence);
        assertEquals("Công ty", ((TextView) row(1).findViewById(R.id.tv_fence_name)).getText().toString());
        assertEquals("Bán kính: 250 m", ((TextView) row(1).findViewById(R.id.tv_fence_r)).getText().toString());
        // The delete button's tag is that row's FenceID, 2 for the second row, as FenceAdapter
        // sets it.
        assertEquals(2, row(1).findViewById(R.id.btn_fence_del).getTag());
    }

    @Test
    public void addSavesNewFenceAndListReloadsOnResume() throws Exception {
        FenceDetail detail = openDetail(-1);
        ((EditText) detail.findViewById(R.id.etName_fencedetail)).setText("Trường học");
        detail.findViewById(R.id.fence_save).performClick();
        waitFor(detail::isFinishing);
        assertEquals(text(R.string.fence_detail_updatesuccsessfull), ShadowToast.getTextOfLatestToast());
        assertEquals("Trường học", server.fences.get(3).get("Name"));
        // Pausing and resuming the launcher makes the list fetch again and pick up the third
        // fence.
        main.pause().resume();
        waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void editSavesThatFence() throws Exception {
        FenceDetail detail = openDetail(1);
        EditText name = detail.findViewById(R.id.etName_fencedetail);
        assertEquals("Công ty", name.getText().toString());
        name.setText("Văn phòng");
        detail.findViewById(R.id.fence_save).performClick();
        waitFor(detail::isFinishing);
        // Editing writes back to the same key, 2, and keeps the fence's other fields; the count
        // staying at 2 shows that no fence was added.
        assertEquals("Văn phòng", server.fences.get(2).get("Name"));
        assertEquals(21.0368, server.fences.get(2).get("Lat"));
        assertEquals(250.0, server.fences.get(2).get("R"));
        assertEquals(2, server.fences.size());
    }

    @Test
    public void emptyNameSendsNothing() throws Exception {
        FenceDetail detail = openDetail(-1);
        // With the name left empty, the save is refused before any request, so the screen stays
        // open and the server still holds two fences.
        detail.findViewById(R.id.fence_save).performClick();
        waitForToast(text(R.string.fence_name_empty));
        assertFalse(detail.isFinishing());
        assertEquals(2, server.fences.size());
    }

    /**
     * Clicks a row's delete button, then the positive button of the confirmation dialog it opens;
     * the delete is only sent after that confirmation.
     */
    private void confirmDelete(int position) {
        row(position).findViewById(R.id.btn_fence_del).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteConfirmedRemovesFenceAndReloads() throws Exception {
        openList(2);
        // Row 0 is FenceID 1, so that key must be gone and the reloaded list must hold one row.
        confirmDelete(0);
        waitForToast(text(R.string.fence_del_success));
        assertFalse(server.fences.containsKey(1));
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void deleteAnsweredAfterLeavingIsStillReported() throws Exception {
        openList(2);
        synchronized (server) { // holds the delete's reply until the list is closed
            confirmDelete(0);
            // Idling runs the confirmation's click, so the delete is already sent before the
            // activity is destroyed.
            shadowOf(getMainLooper()).idle();
            main.pause().stop().destroy();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the reload answers at once
        // The success toast must still appear even though the list that sent the delete no longer
        // exists.
        waitForToast(text(R.string.fence_del_success));
    }

    @Test
    public void deleteRefusedShowsServerMsg() throws Exception {
        openList(2);
        server.fences.remove(1);
        confirmDelete(0);
        waitForToast("Không tìm thấy hàng rào");
    }

    @Test
    public void rowWithMsgShowsIt() throws Exception {
        // The stand-in answers a missing FenceID with a Msg row; the list's request is sent there.
        Common.ServerUrl += "GetFence?FenceID=9&x=";
        // The reply is a Msg row rather than fences, so no rows are listed and its text is
        // toasted.
        openList(0);
        assertEquals("Không tìm thấy hàng rào", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListShowsDataEmpty() throws Exception {
        // With no fences at all, the list shows zero rows and the data_empty toast.
        server.fences.clear();
        openList(0);
        assertEquals(text(R.string.data_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerShowsError() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the app's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Common.ServerUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Common.getDataFromInter returns null when the connection fails, and the list reports
        // that failed request with this toast.
        waitForToast(text(R.string.thongkehanhtrinh_error));
    }
}
