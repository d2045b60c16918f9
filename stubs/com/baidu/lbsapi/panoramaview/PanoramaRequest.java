// Stand-in for the Baidu panorama SDK's PanoramaRequest (a server): looks up a small panorama list of its own.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

/**
 * Answers at once from six fixed points, by great-circle distance within 100 m, and ignores the
 * context, whereas the Baidu SDK looks panoramas up on its server.
 */
public class PanoramaRequest {
    // pid, BD-09 latitude, longitude.
    static final Object[][] PANORAMAS = {
            {"PANO_BJ_TIANANMEN", 39.915060, 116.403860},
            {"PANO_BJ_WANGFUJING", 39.921190, 116.417690},
            {"PANO_SH_BUND", 31.245880, 121.497200},
            {"PANO_SH_NANJING_RD", 31.241000, 121.481950},
            {"PANO_GZ_CANTON_TOWER", 23.112260, 113.331040},
            {"PANO_GZ_BEIJING_RD", 23.135330, 113.270830},
    };
    private static final double MAX_DISTANCE = 100; // metres
    private static PanoramaRequest instance;

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (instance == null) instance = new PanoramaRequest();
        return instance;
    }

    /** BD-09 point; the nearest panorama within 100 m, if any. */
    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        String pid = null;
        double best = MAX_DISTANCE;
        for (Object[] p : PANORAMAS) {
            double d = distance(lat, lon, (Double) p[1], (Double) p[2]);
            if (d <= best) {
                best = d;
                pid = (String) p[0];
            }
        }
        return new BaiduPanoData(pid);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
