// Stand-in for the AMap Android SDK's Polyline: a line kept on the map model.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public int getColor() { return color; }
}
