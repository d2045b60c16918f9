// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point, or an error.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public final ERRORNO error;
    private final String address, businessCircle, sematicDescription;
    private final int cityCode;
    private final LatLng location;

    ReverseGeoCodeResult(ERRORNO error, String address, String businessCircle, String sematicDescription, int cityCode, LatLng location) {
        this.error = error;
        this.address = address;
        this.businessCircle = businessCircle;
        this.sematicDescription = sematicDescription;
        this.cityCode = cityCode;
        this.location = location;
    }

    public String getAddress() { return address; }

    public String getBusinessCircle() { return businessCircle; }

    public String getSematicDescription() { return sematicDescription; }

    public int getCityCode() { return cityCode; }

    public LatLng getLocation() { return location; }
}
