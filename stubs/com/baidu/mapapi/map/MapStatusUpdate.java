// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change applied to the current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width, height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    MapStatus apply(MapStatus cur) {
        if (bounds == null) return status.over(cur);
        // Centre on the box and take the largest zoom at which it fits width x height px (3..21).
        LatLng c = bounds.getCenter();
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
        double zLng = log2(width * 360 / (256 * spanLng));
        double zLat = log2(height * 360 * Math.cos(Math.toRadians(c.latitude)) / (256 * spanLat));
        float zoom = (float) Math.max(3, Math.min(21, Math.min(zLng, zLat)));
        return new MapStatus(c, zoom, cur.overlook, cur.rotate);
    }

    private static double log2(double x) { return Math.log(x) / Math.log(2); }
}
