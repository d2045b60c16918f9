// Stand-in for the AMap Android SDK's MyLocationStyle: how the "my location" dot is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
