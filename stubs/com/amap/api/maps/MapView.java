// Stand-in for the AMap Android SDK's MapView (a renderer): holds the map model, draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private AMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    /** Sets up the map; it finishes loading on the next main-looper turn, then OnMapLoadedListener is called. */
    public void onCreate(Bundle state) {
        map = new AMap(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            AMap.OnMapLoadedListener l = map.loadedListener;
            if (!destroyed && l != null) l.onMapLoaded();
        });
    }

    public AMap getMap() { return map; }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() {
        destroyed = true;
        map.stopLocation();
    }

    // A user's touches, as the map turns them into listener calls; ignored while the view is not VISIBLE.

    public void performMapClick(LatLng point) {
        AMap.OnMapClickListener l = map.clickListener;
        if (getVisibility() == VISIBLE && l != null) l.onMapClick(point);
    }

    public void performMapLongClick(LatLng point) {
        AMap.OnMapLongClickListener l = map.longClickListener;
        if (getVisibility() == VISIBLE && l != null) l.onMapLongClick(point);
    }

    /** A tap on a marker that is on this map. */
    public void performMarkerClick(Marker marker) {
        AMap.OnMarkerClickListener l = map.markerClickListener;
        if (getVisibility() == VISIBLE && l != null && map.getMapScreenMarkers().contains(marker)) l.onMarkerClick(marker);
    }

    /** A drag that pans the map so that its centre becomes target (zoom, tilt, bearing kept). */
    public void performMapDrag(LatLng target) {
        if (getVisibility() != VISIBLE) return;
        CameraPosition c = map.getCameraPosition();
        map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }
}
