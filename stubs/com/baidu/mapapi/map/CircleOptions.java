// Stand-in for the Baidu map SDK's CircleOptions: builder for a Circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    LatLng center;
    int radius, fillColor = 0xFF000000;
    Stroke stroke;

    public CircleOptions center(LatLng c) { center = c; return this; }

    public CircleOptions radius(int r) { radius = r; return this; }

    public CircleOptions fillColor(int c) { fillColor = c; return this; }

    public CircleOptions stroke(Stroke s) { stroke = s; return this; }

    /**
     * An unset center is not checked here; the SDK throws IllegalStateException.
     */
    @Override
    Overlay newOverlay() { return new Circle(this); }
}
