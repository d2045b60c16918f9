/*
 * Adds an AMap LatLng to the fields of MapPoint; the coordinate is null until set and is stored
 * exactly as given.
 */
package com.dorrobex.A6998062031150.map;

import com.amap.api.maps.model.LatLng;

/**
 * 高德地图上的点对象
 */
public class AMapPoint extends MapPoint {

    private LatLng coordinate;// 坐标

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

}
