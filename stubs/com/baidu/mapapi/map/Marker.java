// Stand-in for the Baidu map SDK's Marker: an icon at a position, with alpha, rotation, anchor and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Setters only store the value for later getters, and alpha always starts at 1, even where the SDK
 * would take it from the options.
 */
public final class Marker extends Overlay {
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile float alpha, rotate, anchorX, anchorY;
    private final Bundle extraInfo;

    Marker(MarkerOptions o) {
        position = o.position;
        icon = o.icon;
        alpha = 1f;
        rotate = o.rotate;
        anchorX = o.anchorX;
        anchorY = o.anchorY;
        extraInfo = o.extraInfo;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng p) { position = p; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor d) { icon = d; }

    public float getAlpha() { return alpha; }

    public void setAlpha(float a) { alpha = a; }

    public float getRotate() { return rotate; }

    public void setRotate(float r) { rotate = r; }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public Bundle getExtraInfo() { return extraInfo; }
}
