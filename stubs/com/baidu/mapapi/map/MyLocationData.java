// Stand-in for the Baidu map SDK's MyLocationData: the fix shown by the map's location layer.
package com.baidu.mapapi.map;

/**
 * Each value is copied from the builder when build() runs, so later builder calls leave a built
 * fix unchanged, and unset values are 0.
 */
public final class MyLocationData {
    public final double latitude, longitude;
    public final float accuracy, direction;
    public final int satellitesNum;

    private MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
        direction = b.direction;
        satellitesNum = b.satellitesNum;
    }

    public static final class Builder {
        private double latitude, longitude;
        private float accuracy, direction;
        private int satellitesNum;

        public Builder latitude(double v) { latitude = v; return this; }

        public Builder longitude(double v) { longitude = v; return this; }

        public Builder accuracy(float v) { accuracy = v; return this; }

        public Builder direction(float v) { direction = v; return this; }

        public Builder satellitesNum(int v) { satellitesNum = v; return this; }

        public MyLocationData build() { return new MyLocationData(this); }
    }
}
