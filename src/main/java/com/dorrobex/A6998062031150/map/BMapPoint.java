/*
 * Adds a Baidu map LatLng to the fields of MapPoint; the coordinate is null until set and is
 * stored exactly as given.
 */
package com.dorrobex.A6998062031150.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图上的点对象
 */
public class BMapPoint extends MapPoint {

    private LatLng coordinate;// 坐标

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

}
