// Stand-in for the Baidu map SDK's MapStatus: camera target, zoom, overlook, rotation and the visible box.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    // Assumed screen size (px) used to estimate the visible box from the zoom.
    static final int VIEW_WIDTH = 1080, VIEW_HEIGHT = 1920;

    public final LatLng target; // null when a built status leaves it unset
    public final float zoom, overlook, rotate; // NaN when unset
    public final LatLngBounds bound; // null unless target and zoom are known

    MapStatus(LatLng target, float zoom, float overlook, float rotate) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.rotate = rotate;
        bound = target == null || Float.isNaN(zoom) ? null : boundAround(target, zoom);
    }

    // Web-Mercator style scale: longitude degrees per pixel at this zoom.
    static double degreesPerPixel(double zoom) { return 360 / (256 * Math.pow(2, zoom)); }

    private static LatLngBounds boundAround(LatLng c, float zoom) {
        double dLng = degreesPerPixel(zoom) * VIEW_WIDTH / 2;
        double dLat = degreesPerPixel(zoom) * VIEW_HEIGHT / 2 * Math.cos(Math.toRadians(c.latitude));
        return new LatLngBounds(new LatLng(c.latitude + dLat, c.longitude + dLng), new LatLng(c.latitude - dLat, c.longitude - dLng));
    }

    /** This status applied on top of the current one: unset values keep the current ones. */
    MapStatus over(MapStatus cur) {
        return new MapStatus(target != null ? target : cur.target,
                Float.isNaN(zoom) ? cur.zoom : Math.max(3, Math.min(21, zoom)),
                Float.isNaN(overlook) ? cur.overlook : overlook,
                Float.isNaN(rotate) ? cur.rotate : rotate);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN, overlook = Float.NaN, rotate = Float.NaN;

        public Builder target(LatLng t) { target = t; return this; }

        public Builder zoom(float z) { zoom = z; return this; }

        public Builder overlook(float o) { overlook = o; return this; }

        public Builder rotate(float r) { rotate = r; return this; }

        public MapStatus build() { return new MapStatus(target, zoom, overlook, rotate); }
    }
}
