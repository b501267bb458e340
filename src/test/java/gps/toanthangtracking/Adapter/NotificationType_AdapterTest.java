/*
 * Checks under Robolectric that NotificationType_Adapter makes one row per entity and shows each
 * label with its switch state. It also checks that a recycled row is rebound, and that a switch
 * click hands the row's position to the listener through the switch's tag.
 */
package gps.toanthangtracking.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import gps.toanthangtracking.Entity.NotificationType_Entity;
import gps.toanthangtracking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationType_AdapterTest {

    @Test
    public void showsRowsAndHandsPositionToListener() {
        ArrayList<NotificationType_Entity> types = new ArrayList<>(Arrays.asList(
                new NotificationType_Entity("Vào hàng rào", true), new NotificationType_Entity("Ra khỏi hàng rào", false)));
        // A one-slot array is used because the lambda may only capture effectively final locals;
        // the listener stores the clicked view's tag there.
        Object[] clicked = new Object[1];
        NotificationType_Adapter adapter = new NotificationType_Adapter(types, RuntimeEnvironment.getApplication(),
                v -> clicked[0] = v.getTag());
        assertEquals(2, adapter.getCount());
        // A null parent is enough here, since the row is only read and never attached.
        View first = adapter.getView(0, null, null);
        assertEquals("Vào hàng rào", ((TextView) first.findViewById(R.id.tv_setting)).getText().toString());
        assertTrue(((Switch) first.findViewById(R.id.sw_setting)).isChecked());
        // A recycled row is rebound to its new position.
        View second = adapter.getView(1, first, null);
        Switch sw = second.findViewById(R.id.sw_setting);
        assertEquals("Ra khỏi hàng rào", ((TextView) second.findViewById(R.id.tv_setting)).getText().toString());
        assertFalse(sw.isChecked());
        // The switch's tag holds the row's position, so clicking the recycled row must report 1,
        // its new position, not 0, the position it was inflated for.
        sw.performClick();
        assertEquals(1, clicked[0]);
    }
}
