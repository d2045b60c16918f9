// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point, or an error.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    /**
     * Only two error values here; the Baidu SDK's SearchResult.ERRORNO has more.
     */
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public final ERRORNO error;
    private final String address, businessCircle, sematicDescription;
    private final int cityCode;

    ReverseGeoCodeResult(ERRORNO error, String address, String businessCircle, String sematicDescription, int cityCode) {
        this.error = error;
        this.address = address;
        this.businessCircle = businessCircle;
        this.sematicDescription = sematicDescription;
        this.cityCode = cityCode;
    }

    public String getAddress() { return address; }

    public String getBusinessCircle() { return businessCircle; }

    public String getSematicDescription() { return sematicDescription; }

    public int getCityCode() { return cityCode; }
}
