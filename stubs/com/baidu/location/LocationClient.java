// Stand-in for the Baidu location SDK's LocationClient (a device): fixes come from Android's GPS provider.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption o) { option = o; }

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    /** Requests GPS fixes on the main looper, at most one per scan span. */
    public void start() {
        if (started) return;
        started = true;
        // A scan span of 0, the default, asks here for updates as often as GPS gives them, while
        // the SDK locates only once for spans under 1000 ms.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps, Looper.getMainLooper());
    }

    public void stop() {
        if (!started) return;
        started = false;
        locationManager.removeUpdates(gps);
    }

    public boolean isStarted() { return started; }
}
