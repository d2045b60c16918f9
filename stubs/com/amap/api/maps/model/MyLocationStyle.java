// Stand-in for the AMap Android SDK's MyLocationStyle: how the "my location" dot is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() { return myLocationType; }
}
