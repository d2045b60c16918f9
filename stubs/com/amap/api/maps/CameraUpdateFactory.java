// Stand-in for the AMap Android SDK's CameraUpdateFactory: builds camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /** Fields left unset in the Builder (null target, NaN numbers) keep the map's current value. */
    public static CameraUpdate newCameraPosition(CameraPosition p) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(
                p.target != null ? p.target : c.target,
                Float.isNaN(p.zoom) ? c.zoom : p.zoom,
                Float.isNaN(p.tilt) ? c.tilt : p.tilt,
                Float.isNaN(p.bearing) ? c.bearing : p.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** Centres on the bounds and picks the largest zoom at which they fit inside the padded viewport. */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return new CameraUpdate((c, w, h) -> {
            LatLng sw = b.southwest, ne = b.northeast;
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double cos = Math.cos(Math.toRadians(centre.latitude));
            // Web-Mercator-ish: at zoom z one px spans 360 / (256 * 2^z) degrees of longitude
            double zLng = log2(360.0 * (w - 2 * padding) / (AMap.TILE_PX * (ne.longitude - sw.longitude)));
            double zLat = log2(360.0 * (h - 2 * padding) * cos / (AMap.TILE_PX * (ne.latitude - sw.latitude)));
            return new CameraPosition(centre, (float) Math.min(zLng, zLat), c.tilt, c.bearing);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
