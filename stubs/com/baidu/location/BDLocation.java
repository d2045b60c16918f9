// Stand-in for the Baidu location SDK's BDLocation: one fix, read from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude, longitude;
    private final float radius, direction;
    private final int satelliteNumber;

    BDLocation(Location l) {
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        radius = l.getAccuracy();
        direction = l.getBearing();
        satelliteNumber = l.getExtras() != null ? l.getExtras().getInt("satellites") : 0;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** Accuracy radius in metres. */
    public float getRadius() { return radius; }

    /** Heading, degrees clockwise from north. */
    public float getDirection() { return direction; }

    public int getSatelliteNumber() { return satelliteNumber; }
}
