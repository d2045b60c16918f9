// Stand-in for the AMap Android SDK's AMap (the map of a renderer): a plain map model, no drawing.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final double TILE_PX = 256;
    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    static final int DEFAULT_SIZE_PX = 512; // viewport side used while the view has no layout size

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    // written from the callers' animation threads too
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, buildings = true, myLocationEnabled;
    private volatile Location myLocation;
    private final LocationListener locationListener = l -> myLocation = l;

    volatile OnMapClickListener clickListener;
    volatile OnMapLongClickListener longClickListener;
    volatile OnMapLoadedListener loadedListener;
    volatile OnMarkerClickListener markerClickListener;
    volatile OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }
    public void setOnMapLoadedListener(OnMapLoadedListener l) { loadedListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }

    public CameraPosition getCameraPosition() { return camera; }

    /** Applied at once; the duration is ignored. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        setCamera(update.op.apply(camera, width(), height()));
        if (callback != null) callback.onFinish();
    }

    void setCamera(CameraPosition p) {
        camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
        OnCameraChangeListener l = cameraListener;
        // Each change gives one onCameraChange and then one onCameraChangeFinish; the SDK calls
        // onCameraChange repeatedly while the camera is moving.
        if (l != null) {
            l.onCameraChange(camera);
            l.onCameraChangeFinish(camera);
        }
    }

    /** The visible region is the viewport (view size, or 512 px square before layout) around the camera target. */
    public Projection getProjection() {
        CameraPosition c = camera;
        // The box ignores tilt and bearing and uses a single flat scale, while the SDK's visible
        // region follows the tilted, rotated view.
        double degPerPx = 360 / (TILE_PX * Math.pow(2, c.zoom));
        double halfLng = width() / 2.0 * degPerPx;
        double halfLat = height() / 2.0 * degPerPx * Math.cos(Math.toRadians(c.target.latitude));
        LatLng t = c.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng))));
    }

    private int width() { return view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE_PX; }
    private int height() { return view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE_PX; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(circles, options);
        circles.add(c);
        return c;
    }

    /** Removes every marker, line and circle. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /**
     * This returns every marker that was added and not removed, in the viewport or not, while the
     * SDK's getMapScreenMarkers gives only the markers on screen.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setTrafficEnabled(boolean on) { traffic = on; }
    public boolean isTrafficEnabled() { return traffic; }
    public void showBuildings(boolean on) { buildings = on; }
    public boolean isBuildingsEnabled() { return buildings; }
    /**
     * The body is empty, so the style is dropped; the SDK applies it to the my-location layer.
     */
    public void setMyLocationStyle(MyLocationStyle style) { }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** While enabled, GPS fixes from Android's LocationManager (main looper) become getMyLocation(). */
    public void setMyLocationEnabled(boolean on) {
        myLocationEnabled = on;
        if (on) {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        } else {
            stopLocation();
        }
    }

    void stopLocation() {
        locationManager().removeUpdates(locationListener);
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last fix delivered while my-location was enabled; null before any. */
    public Location getMyLocation() { return myLocation; }
}
