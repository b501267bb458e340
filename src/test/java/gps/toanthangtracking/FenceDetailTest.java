package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import stubs.MapStandIn.ShadowCircle;
import stubs.MapStandIn.ShadowGoogleMap;

public class FenceDetailTest extends WithServer {

    /**
     * Shadow.extract gives the ShadowGoogleMap behind the activity's map, whose public fields
     * record what FenceDetail set on it.
     */
    static ShadowGoogleMap map(FenceDetail detail) {
        return Shadow.extract(detail.mMap);
    }

    /**
     * Fails unless exactly one circle is on the map, so a test also catches an old circle left
     * behind after a redraw.
     */
    static ShadowCircle onlyCircle(ShadowGoogleMap map) {
        assertEquals(1, map.circles.size());
        return Shadow.extract(map.circles.get(0));
    }

    @Test
    public void mapTypeButtonCyclesTypeAndLabel() throws Exception {
        // MapType is a static field in Common and can carry over from an earlier test in the same
        // process, so it is reset before the first label is checked.
        Common.MapType = GoogleMap.MAP_TYPE_NORMAL;
        FenceDetail detail = openDetail(-1);
        Button button = detail.findViewById(R.id.btnMapType_detail);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(detail).mapType);
        assertEquals("Bản đồ", button.getText().toString());
        // One click moves MAP_TYPE_NORMAL (1) to 1 % MAP_TYPE_HYBRID (4) + 1 = 2, which is
        // MAP_TYPE_SATELLITE, and the label becomes entry 2 - 1 = 1 of map_types.
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(detail).mapType);
        assertEquals("Vệ tinh", button.getText().toString());
    }

    @Test
    public void circleFollowsCameraAndRadius() throws Exception {
        FenceDetail detail = openDetail(1);
        ShadowGoogleMap map = map(detail);
        // Row 1 is the server's fence with FenceID 2 (see FenceTest), centred here with a 250 m
        // radius.
        assertEquals(new LatLng(21.0368, 105.8347), onlyCircle(map).center);
        assertEquals(250, onlyCircle(map).radius, 0);
        EditText radius = detail.findViewById(R.id.etR_fencedetail);
        // Changing the text is enough to resize the circle; no save is involved.
        radius.setText("300");
        assertEquals(300, onlyCircle(map).radius, 0);
        // Non-numeric input only raises the toast, and the circle keeps 300, as the later radius
        // check confirms.
        radius.setText("abc");
        assertEquals(text(R.string.alert_nhapsonguyenduong), ShadowToast.getTextOfLatestToast());
        detail.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(16.06, 108.22)));
        // The map stub posts onCameraIdle to the main looper after a move, so waitFor idles until
        // the circle is redrawn at the new centre. The size of 1 also shows that the old circle
        // was removed.
        waitFor(() -> map.circles.size() == 1 && onlyCircle(map).center.latitude == 16.06);
        assertEquals(300, onlyCircle(map).radius, 0);
    }

    @Test
    public void mapIsBoundAgainAfterRotation() throws Exception {
        // recreate() destroys the activity and builds a new one from the same intent, as a
        // rotation does, so the new instance must ask for the map again.
        FenceDetail rotated = Robolectric.buildActivity(FenceDetail.class, openDetail(1).getIntent()).setup().recreate().get();
        waitFor(() -> rotated.mMap != null);
    }

    static void reportLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    @Test
    public void newFenceCentresOnFirstFixAndIsSavedThere() throws Exception {
        // The permission is granted before opening, so FenceDetail turns the my-location layer on
        // at once instead of waiting for a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FenceDetail detail = openDetail(-1);
        ShadowGoogleMap map = map(detail);
        assertTrue(map.myLocationEnabled);
        // This fix goes through Robolectric's LocationManager, which the map stub forwards to
        // FenceDetail's my-location listener while the layer is on.
        reportLocation(16.0612, 108.2275);
        waitFor(() -> onlyCircle(map).center.equals(new LatLng(16.0612, 108.2275)));
        // A second fix must not move the camera: only the first fix centres a new fence.
        reportLocation(10.7725, 106.6980);
        shadowOf(getMainLooper()).idle();
        assertEquals(new LatLng(16.0612, 108.2275), map.camera.target);
        ((EditText) detail.findViewById(R.id.etName_fencedetail)).setText("Cầu Rồng");
        detail.findViewById(R.id.fence_save).performClick();
        waitFor(detail::isFinishing);
        assertEquals(16.0612, server.fences.get(3).get("Lat"));
        assertEquals(108.2275, server.fences.get(3).get("Lng"));
    }

    @Test
    public void locationPermission() throws Exception {
        FenceDetail detail = openDetail(-1);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Without a prior grant, opening the screen requests fine location.
        assertEquals(permissions[0], shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        detail.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.NotAccess_MyLocation), ShadowToast.getTextOfLatestToast());
        assertFalse(map(detail).myLocationEnabled);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        detail.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map(detail).myLocationEnabled);
        // The flag is cleared by hand to show that the my-location button turns the layer on again
        // by itself.
        map(detail).myLocationEnabled = false;
        detail.findViewById(R.id.btnMyLocation_detail).performClick();
        assertTrue(map(detail).myLocationEnabled);
    }
}
