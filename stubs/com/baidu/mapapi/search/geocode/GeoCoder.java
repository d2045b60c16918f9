// Stand-in for the Baidu search SDK's GeoCoder (a server): reverse geocodes against a small place list of its own.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    // name, address, business circle, city code, GCJ-02 lat, lng (the coordinate type the app sets).
    private static final Object[][] PLACES = {
            {"天安门", "北京市东城区东长安街", "天安门,前门", 131, 39.908692, 116.397477},
            {"外滩", "上海市黄浦区中山东一路", "外滩,南京东路", 289, 31.240200, 121.490600},
            {"广州塔", "广州市海珠区阅江西路222号", "赤岗,客村", 257, 23.106500, 113.324500},
            {"深圳市民中心", "深圳市福田区福中三路", "市民中心,岗厦", 340, 22.543100, 114.057900},
            {"断桥", "杭州市西湖区北山街", "北山街,西湖", 179, 30.259000, 120.151000},
            {"天府广场", "成都市青羊区人民南路一段", "天府广场,春熙路", 75, 30.657400, 104.065800},
            {"钟楼", "西安市碑林区东大街", "钟楼,鼓楼", 233, 34.261200, 108.942500},
    };
    private static final double MAX_DISTANCE = 50000; // metres

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

    /** Answers synchronously: the nearest place within 50 km, else a RESULT_NOT_FOUND result with null texts. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option.location;
        Object[] best = null;
        double bestDist = MAX_DISTANCE;
        for (Object[] place : PLACES) {
            double d = distance(p, (Double) place[4], (Double) place[5]);
            if (d <= bestDist) {
                bestDist = d;
                best = place;
            }
        }
        ReverseGeoCodeResult result = best == null
                ? new ReverseGeoCodeResult(ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND, null, null, null, 0)
                : new ReverseGeoCodeResult(ReverseGeoCodeResult.ERRORNO.NO_ERROR, (String) best[1], (String) best[2],
                        best[0] + "附近" + Math.round(bestDist) + "米", (Integer) best[3]);
        if (listener != null) listener.onGetReverseGeoCodeResult(result);
        return true;
    }

    private static double distance(LatLng a, double lat, double lng) {
        double r = Math.PI / 180, dLat = (lat - a.latitude) * r, dLng = (lng - a.longitude) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.latitude * r) * Math.cos(lat * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
