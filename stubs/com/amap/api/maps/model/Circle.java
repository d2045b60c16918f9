// Stand-in for the AMap Android SDK's Circle: a circle (radius in metres) kept on the map model.
package com.amap.api.maps.model;

public final class Circle {
    private volatile LatLng center;
    private volatile double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions o) {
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
}
