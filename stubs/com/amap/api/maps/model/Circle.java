// Stand-in for the AMap Android SDK's Circle: a circle (radius in metres) kept on the map model.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> owner; // the map's circle list
    private volatile LatLng center;
    private volatile double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    public Circle(Collection<Circle> owner, CircleOptions o) {
        this.owner = owner;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public int getFillColor() { return fillColor; }

    /** Takes the circle off its map. */
    public void remove() {
        owner.remove(this);
    }
}
