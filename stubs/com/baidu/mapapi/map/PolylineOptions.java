// Stand-in for the Baidu map SDK's PolylineOptions: builder for a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points;
    int width = 5, color = 0xFF000000;

    public PolylineOptions points(List<LatLng> p) { points = p; return this; }

    public PolylineOptions width(int w) { width = w; return this; }

    public PolylineOptions color(int c) { color = c; return this; }

    @Override
    Overlay newOverlay() { return new Polyline(this); }
}
