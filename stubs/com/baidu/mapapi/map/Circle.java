// Stand-in for the Baidu map SDK's Circle: a filled circle of a radius in metres.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    private volatile LatLng center;
    private volatile int radius;
    private final int fillColor;
    private final Stroke stroke;

    Circle(CircleOptions o) {
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        stroke = o.stroke;
    }

    public LatLng getCenter() { return center; }

    public void setCenter(LatLng c) { center = c; }

    public int getRadius() { return radius; }

    public void setRadius(int r) { radius = r; }

    public int getFillColor() { return fillColor; }

}
