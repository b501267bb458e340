/*
 * Stand-in for the Google Maps renderer, which lives in Google Play services and is absent here:
 * Robolectric shadows, listed in robolectric.properties, for the map members FenceDetail and
 * Common call. The map keeps its type, camera, circles and my-location flag; a camera
 * move ends with the idle call on the main looper; while the my-location layer is on, locations
 * that Android's LocationManager reports reach the OnMyLocationChangeListener.
 */
package stubs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MapStandIn {

    // Builds a library object around an empty delegate: each call that reaches it does nothing.
    static <T> T withEmptyDelegate(Class<T> type) {
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInterface()) {
                    constructor = c;
                }
            }
            Class<?> delegate = constructor.getParameterTypes()[0];
            constructor.setAccessible(true);
            Object empty = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate},
                    (proxy, method, args) -> method.getReturnType() == void.class ? null
                            : method.getReturnType().isPrimitive() ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
            return type.cast(constructor.newInstance(empty));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Unlike the real SupportMapFragment, which delivers a working map, this map does
            // nothing on any call not shadowed below and returns zero or null from it.
            GoogleMap map = withEmptyDelegate(GoogleMap.class);
            post(() -> callback.onMapReady(map));
        }

        // A plain surface where the renderer would draw the map.
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain coloured View stands in for the real map view, so no map is drawn.
            View surface = new View(inflater.getContext());
            surface.setBackgroundColor(0xFFE3EDD5);
            return surface;
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        public int mapType = GoogleMap.MAP_TYPE_NORMAL;
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public final List<Circle> circles = new ArrayList<>();
        public boolean myLocationEnabled;
        private GoogleMap.OnCameraIdleListener idleListener;
        private GoogleMap.OnMyLocationChangeListener myLocationListener;
        private final LocationListener locationListener = location -> {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        };

        @Implementation
        protected void setMapType(int type) {
            mapType = type;
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // The options are ignored and the marker is neither placed nor tracked, whereas the
            // real map adds a marker built from them.
            return withEmptyDelegate(Marker.class);
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            Circle circle = withEmptyDelegate(Circle.class);
            ShadowCircle shadow = Shadow.extract(circle);
            shadow.map = this;
            shadow.center = options.getCenter();
            shadow.radius = options.getRadius();
            circles.add(circle);
            return circle;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            CameraPosition to = ShadowCameraUpdateFactory.positions.get(update);
            camera = new CameraPosition(to.target, Float.isNaN(to.zoom) ? camera.zoom : to.zoom, camera.tilt, camera.bearing);
            post(() -> {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            });
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            // Unlike the real map, the move here is instant, and the duration and callback are
            // ignored, so onFinish is never called.
            moveCamera(update);
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            idleListener = listener;
        }

        @Implementation
        protected void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
            myLocationListener = listener;
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            // No permission check is made here, whereas the real setMyLocationEnabled throws
            // SecurityException without location permission; fixes also come only from the GPS
            // provider.
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(locationListener);
            if (enabled) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            }
            myLocationEnabled = enabled;
        }
    }

    @Implements(Circle.class)
    public static class ShadowCircle {
        @RealObject
        Circle circle;
        ShadowGoogleMap map;
        public LatLng center;
        public double radius;

        @Implementation
        protected void setRadius(double radius) {
            this.radius = radius;
        }

        @Implementation
        protected void remove() {
            map.circles.remove(circle);
        }

        @Implementation
        public boolean equals(Object other) {
            return circle == other;
        }

        @Implementation
        public int hashCode() {
            return System.identityHashCode(circle);
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        // Where each update moves the camera; a NaN zoom keeps the camera's zoom.
        static final Map<CameraUpdate, CameraPosition> positions = Collections.synchronizedMap(new WeakHashMap<>());

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            return newLatLngZoom(target, Float.NaN);
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(target)));
            positions.put(update, new CameraPosition(target, zoom, 0, 0));
            return update;
        }
    }
}
