/*
 * Edits or creates one geofence on a map. onCreate copies the Intent extras into fields, fills the
 * name, radius and alert checkboxes, and asks for the map asynchronously. Once onMapReady runs,
 * every camera idle sets Lat and Lng to the map center and redraws a circle there with the current
 * Radius. Typing in the radius box resizes that circle. Save reads the form into the same fields,
 * sends them to the update URL on a worker thread and closes the screen when the reply has Code 1.
 * The form, the map listeners and the save worker all share these fields.
 */
package gps.toanthangtracking;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class FenceDetail extends AppCompatActivity implements
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These defaults are used when the activity starts without a FenceID extra. On save, Lat and
     * Lng take the map center from the last camera idle, not the values passed in.
     */
    private int FenceID = 0;
    private int UserID = 0;
    private String Name = "";
    private int Type = 0;
    private double Lat = 0d;
    private double Lng = 0d;
    private double Radius = 100d;
    private String List_LatLng = "";
    private int Alert_In = 0;
    private int Alert_Out = 0;
    private int Active = 1;
    private LatLng mapCenterLatLng;
    /**
     * The one circle on the map. CreateCircle replaces it and the radius watcher resizes it.
     */
    private Circle CircleCenter = null;

    private int Code = 0;
    private String Msg = "";
    /**
     * Set after the first location fix has moved the camera, so later fixes don't pull the map
     * back. EnableMyLocation clears it again.
     */
    private boolean myLocationEnable = false;

    private boolean permissionDenied = false;

    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    protected GoogleMap mMap = null;
    private SupportMapFragment mapFragment;
    private EditText txtName, txtR;
    private CheckBox chkAlert_In, chkAlert_Out, chkActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence_detail);
        // Fence always sends FenceID, even 0 for a new fence, so this branch also runs when
        // adding.
        if (getIntent().hasExtra("FenceID")) {

            FenceID = getIntent().getIntExtra("FenceID", 0);
            UserID = getIntent().getIntExtra("UserID", 0);
            Name = getIntent().getStringExtra("Name");
            Type = getIntent().getIntExtra("Type", 0);
            Lat = getIntent().getDoubleExtra("Lat", 0d);
            Lng = getIntent().getDoubleExtra("Lng", 0d);
            // The fallback here is 0, unlike the field's 100. Fence sends 100 for a new fence, so
            // the box never starts at 0 when opened from there.
            Radius = getIntent().getDoubleExtra("R", 0d);
            List_LatLng = getIntent().getStringExtra("List_LatLng");
            Alert_In = getIntent().getIntExtra("Alert_In", 0);
            Alert_Out = getIntent().getIntExtra("Alert_Out", 0);
            Active = getIntent().getIntExtra("Active", 0);
            Log.e("FenceDetail", "FenceID=" + String.valueOf(FenceID));
        }
        Button btnMapType = findViewById(R.id.btnMapType_detail);
        btnMapType.setOnClickListener(maptype_click);

        Button btnMyLocation = findViewById(R.id.btnMyLocation_detail);
        btnMyLocation.setOnClickListener(myLocation_click);

        Button btnSave = findViewById(R.id.fence_save);
        btnSave.setOnClickListener(save_click);

        Button btnBack = findViewById(R.id.fence_back);
        btnBack.setOnClickListener(back_click);

        txtName = findViewById(R.id.etName_fencedetail);
        chkAlert_In = findViewById(R.id.chk_Alert_In_fencedetail);
        chkAlert_Out = findViewById(R.id.chk_Alert_Out_fencedetail);
        chkActive = findViewById(R.id.chkActive_fencedetail);
        txtR = findViewById(R.id.etR_fencedetail);

        txtName.setText(Name);
        chkAlert_In.setChecked(Alert_In == 1);
        chkAlert_Out.setChecked(Alert_Out == 1);
        chkActive.setChecked(Active == 1);
        // Rounded for display, so 150.6 shows as "151". The watcher is added afterwards, so this
        // setText does not fire it.
        txtR.setText(String.valueOf(Math.round(Radius)));
        txtR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit parses the text and resizes the circle, once the first camera idle
                    // has drawn it. Empty or non-numeric text shows the toast and keeps the last
                    // Radius.
                    Radius = Double.parseDouble(s.toString());
                    if (CircleCenter != null) {
                        CircleCenter.setRadius(Radius);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            R.string.alert_nhapsonguyenduong, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // A new map fragment is created when R.id.map holds none; one restored there after a
        // rotation is kept. Either way the fragment is bound to onMapReady.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

    private View.OnClickListener maptype_click = new View.OnClickListener() {
        public void onClick(View v) {
            Common.SetMapType(findViewById(R.id.btnMapType_detail), mMap, true);
        }
    };
    private View.OnClickListener myLocation_click = new View.OnClickListener() {
        public void onClick(View v) {
            EnableMyLocation();
        }
    };
    private View.OnClickListener back_click = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener save_click = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Parsing runs before the name check, so an empty or non-numeric radius goes to
                // the outer catch and shows the exception message even when the name is also
                // empty.
                Name = txtName.getText().toString();
                Alert_In = chkAlert_In.isChecked() ? 1 : 0;
                Alert_Out = chkAlert_Out.isChecked() ? 1 : 0;
                Active = chkActive.isChecked() ? 1 : 0;
                Radius = Double.parseDouble(txtR.getText().toString());

                if (Name.length() > 0) {
                    // The network call runs off the main thread. Type and List_LatLng are sent
                    // exactly as they came in the Intent, since this screen never edits them.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Code = 0;
                            Msg = getString(R.string.thongkehanhtrinh_error);
                            try {
                                String result = Common.getDataFromInter(Common.
                                        GetUrl_FenceUpdate(FenceID,
                                                Name, Type, Lat, Lng, Radius, List_LatLng,
                                                Alert_In, Alert_Out, Active));
                                // Code and Msg are reset above, so a null reply or a parse
                                // failure shows the error string.
                                if (result != null) {
                                    JSONObject json = new JSONObject(result);
                                    Code = json.getInt("Code");
                                    Msg = json.getString("Msg");
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the screen stays open with the form intact, so
                                    // the user can try again.
                                    if (Code != 1) {
                                        Toast.makeText(getApplicationContext(),
                                                Msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                R.string.fence_detail_updatesuccsessfull,
                                                Toast.LENGTH_LONG).show();
                                        // Closing returns to Fence, whose onResume reloads the
                                        // list and shows the change.
                                        finish();
                                    }
                                }
                            });
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.fence_name_empty, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),
                        ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map type is set up again here because the map did not exist when onCreate ran.
        Common.SetMapType(findViewById(R.id.btnMapType_detail), mMap, false);

        // Fixed starting view at zoom 17. The marker stays at this position and does not follow
        // the fence center.
        LatLng posStart = new LatLng(21.027797, 105.852305);
        mMap.addMarker(new MarkerOptions()
                .position(posStart).title("T\u00e2m ha\u0300ng ra\u0300o"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posStart, 17));
        LinearLayout layoutFooter = findViewById(R.id.ll_f_detail);
        // Brought in front of the map so the footer stays visible and can be tapped.
        layoutFooter.bringToFront();

        // An existing fence animates over 1000 ms to its saved center. A new fence instead waits
        // for the first location fix and centers there.
        if (FenceID > 0) {
            mMap.animateCamera(CameraUpdateFactory
                            .newLatLng(new LatLng(Lat, Lng)),
                    1000, null);
        } else {
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    LatLng origin = new LatLng(location.getLatitude(), location.getLongitude());
                    if (!myLocationEnable) {
                        mMap.animateCamera(CameraUpdateFactory
                                        .newLatLng(origin),
                                1000, null);
                        myLocationEnable = true;
                    }

                }
            });
        }

        ImageView imgIcon = findViewById(R.id.img_heart);
        imgIcon.bringToFront();
        // Idle fires after each pan and after the animations above, so the fence center is always
        // the visible map center. For example, if the user pans and lets go, Lat and Lng are
        // updated and the circle is drawn again at the new spot.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mapCenterLatLng = mMap.getCameraPosition().target;
                Lat = mapCenterLatLng.latitude;
                Lng = mapCenterLatLng.longitude;
                CreateCircle(mapCenterLatLng);
            }
        });
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
            }
        });
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
            }
        });
        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
            }
        });

        // May ask for location permission. If granted, onRequestPermissionsResult calls this
        // method again, and that call turns the location layer on.
        EnableMyLocation();
    }

    /**
     * Removes the old circle before adding a new one, so at most one is on the map. Any exception
     * is swallowed and the map is left with no circle.
     */
    private void CreateCircle(LatLng latLng) {
        try {
            if (CircleCenter != null) {
                CircleCenter.remove();
                CircleCenter = null;
            }
            CircleCenter = mMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(Radius)
                    .strokeColor(Color.BLUE)
                    .fillColor(0x220000FF)
                    .strokeWidth(5));
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the center of the visible map bounds, or null if the map or its projection throws.
     */
    private LatLng getPositionCenter() {
        try {
            return mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Turning the location layer off and then on, with the flag cleared, makes the next location
     * fix center the camera again. If the map isn't ready yet, a granted permission does nothing.
     */
    private void EnableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                myLocationEnable = false;
                mMap.setMyLocationEnabled(false);
                mMap.setMyLocationEnabled(true);
            }
        }

        else {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for any other request.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty grantResults array means the request was interrupted, so it counts as a denial.
        if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EnableMyLocation();
        } else {
            Toast.makeText(this, R.string.NotAccess_MyLocation, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
