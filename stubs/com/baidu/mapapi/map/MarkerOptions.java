// Stand-in for the Baidu map SDK's MarkerOptions: builder for a Marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    float rotate, anchorX = 0.5f, anchorY = 1f; // default anchor: bottom centre
    Bundle extraInfo;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }

    public MarkerOptions rotate(float r) { rotate = r; return this; }

    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions extraInfo(Bundle b) { extraInfo = b; return this; }

    /**
     * A missing position or icon passes here; the SDK throws IllegalStateException.
     */
    @Override
    Overlay newOverlay() { return new Marker(this); }
}
