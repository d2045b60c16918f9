/*
 * Plain mutable holder that pairs a Baidu map marker icon with its anchor fractions; every setter
 * stores its value as given, with no range or null check.
 */
package com.dorrobex.A6998062031150.map;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * 百度地图标注图标及其锚点（x、y 为图标宽、高的比例）
 */
public class BMapBitmapDescriptor {

    private BitmapDescriptor bitmapDescriptor;
    /**
     * Both anchor fractions start at 0 until set, and the icon stays null until
     * setBitmapDescriptor is called.
     */
    private float x;
    private float y;

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public void setBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
