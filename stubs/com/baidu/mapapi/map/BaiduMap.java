// Stand-in for the Baidu map SDK's BaiduMap (a renderer): a plain map model with overlays, status, layers and listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, MapStatus status);

        void onMapDrawFrame(MapStatus status);
    }

    // Overlays may be moved or added from the callers' animation threads.
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, buildings = true, myLocationEnabled;
    private MyLocationData locationData;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapDrawFrameCallback drawFrameCallback;
    private boolean loadPosted;
    boolean destroyed;

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.newOverlay();
        o.map = this;
        overlays.add(o);
        return o;
    }

    void removeOverlay(Overlay o) { overlays.remove(o); }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
    }

    public List<Overlay> getOverlays() { return new ArrayList<>(overlays); }

    public List<Marker> getMarkers() {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : overlays) if (o instanceof Marker) list.add((Marker) o);
        return list;
    }

    public MapStatus getMapStatus() { return status; }

    /** Applies the update at once (no animation); each move draws a frame for the draw-frame callback. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        status = update.apply(status);
        OnMapDrawFrameCallback cb = drawFrameCallback;
        if (cb != null) {
            // The GL10 argument is null here, while the SDK passes its render thread's GL context,
            // so any drawing through it fails in this stub.
            cb.onMapDrawFrame(null, status);
            cb.onMapDrawFrame(status);
        }
    }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    public void setTrafficEnabled(boolean on) { traffic = on; }

    public boolean isTrafficEnabled() { return traffic; }

    public void setBuildingsEnabled(boolean on) { buildings = on; }

    public boolean isBuildingsEnabled() { return buildings; }

    public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationData(MyLocationData data) { locationData = data; }

    public MyLocationData getLocationData() { return locationData; }

    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }

    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback l) { drawFrameCallback = l; }

    /** The map finishes loading after the current main-looper task: onMapLoaded runs once, posted to the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback l) {
        loadedCallback = l;
        if (loadPosted) return;
        loadPosted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && loadedCallback != null) loadedCallback.onMapLoaded();
        });
    }

    // A user's touches, as the view would report them.

    public void performClick(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }

    public void performLongClick(LatLng point) {
        if (longClickListener != null) longClickListener.onMapLongClick(point);
    }

    /** A tap on a marker that is on this map; returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
