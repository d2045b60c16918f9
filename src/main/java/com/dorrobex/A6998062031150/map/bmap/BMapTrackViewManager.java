/*
 * Backs a React Native map view that tracks a single device marker and moves it smoothly between
 * position updates. addOrUpdateDevice creates the marker, replaces it when the id changes, or, for
 * the same id, starts a background thread that runs moveTo. moveTo steps the marker along a
 * straight line toward the new point. The volatile isStoped flag and the marker field are shared
 * between the command thread and the move thread, and either one cuts a running move short.
 * Commands use ids 60 to 62, added to the parent's command map.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class BMapTrackViewManager extends BMapViewManager {
    /**
     * These fields hold the one tracked marker, its id string, and the heading in degrees from the
     * last update.
     */
    private Marker marker;
    private String markerId;
    private double currentDirection;

    /**
     * DISTANCE is the length of one step along the path, in degrees. TIME_INTERVAL is the sleep
     * between steps, in milliseconds.
     */
    private static final double DISTANCE = 0.0000008;
    private static final int TIME_INTERVAL = 1;
    /**
     * Volatile because the command thread writes it while the move loop reads it on another
     * thread.
     */
    private volatile boolean isStoped;

    private static final int toggleDevice = 60;
    private static final int deselectDevice = 61;
    private static final int addOrUpdateDevice = 62;

    @Override
    public String getName() {
        return "BMapTrackView";
    }

    @Override
    protected void init() {
        super.init();
        super.hide();
        map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // The event carries an empty map, since this view tracks only one device.
                sendEvent("onDeviceClick", Arguments.createMap());
                return true;
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("toggleDevice", toggleDevice);
        commandsMap.put("deselectDevice", deselectDevice);
        commandsMap.put("addOrUpdateDevice", addOrUpdateDevice);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case toggleDevice:
                toggleDevice();
                break;
            case deselectDevice:
                deselectDevice();
                break;
            case addOrUpdateDevice:
                addOrUpdateDevice(args.getMap(0));
                break;
        }
    }

    /**
     * Clearing marker also stops a running move loop, whose condition checks the field.
     */
    protected void close() {
        marker = null;
        markerId = null;
        super.close();
    }

    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = context.getResources();
        int id = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * There are three cases: no marker yet, a different device id, or the same device moving.
     */
    private void addOrUpdateDevice(ReadableMap m) {
        String id = String.valueOf(m.getInt("id"));
        String iconName = m.getString("iconName");
        LatLng coordinate = new LatLng(m.getDouble("latitude"), m.getDouble("longitude"));
        double speed = m.getDouble("speed");
        double direction = m.getDouble("direction");
        if (marker == null) {
            addMarker(id, iconName, coordinate, speed, direction);
        } else if (!markerId.equals(id)) {
            // Stops a move still running for the previous device.
            isStoped = true;
            marker.remove();
            marker = null;
            addMarker(id, iconName, coordinate, speed, direction);
        } else if (coordinate.latitude != 0 && coordinate.longitude != 0) {
            MapStatus  mapStatus;
            // Recentres at zoom 18 when the point is off-screen, or at zoom 19 when the heading
            // differs from the last update's by more than 30 degrees, wrapped at 360.
            if (!map.getMapStatus().bound.contains(coordinate)) {
                mapStatus = new MapStatus.Builder().target(coordinate).zoom(18).build();
                setMapStatus(mapStatus, 4000);
            } else if (Math.abs((currentDirection - direction + 540) % 360 - 180) > 30) {
                mapStatus = new MapStatus.Builder().target(coordinate).zoom(19).build();
                setMapStatus(mapStatus, 4000);
            }
            currentDirection = direction;
            // Setting the flag makes any running loop exit. The new thread waits 10 ms before
            // clearing the flag, which gives the old loop time to see it set.
            isStoped = true;
            // The move sleeps once per step, so it runs off the calling thread; moveTo runs one
            // move at a time.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    isStoped = false;
                    moveTo(coordinate, speed, direction);
                }
            }).start();
        }
    }

    /**
     * The rotation is 360 minus direction, so a direction of 90 gives 270. The centre anchor keeps
     * the icon centred on the point, and the map is centred there at zoom 18 over 1000 ms.
     */
    private void addMarker(String id, String iconName, LatLng coordinate, double speed, double direction) {
        markerId = id;
        currentDirection = direction;
        MarkerOptions markerOptions = new MarkerOptions().icon(getIconBitmap(iconName)).position(coordinate).rotate((float) (360 - direction)).anchor(0.5f, 0.5f);
        marker = (Marker) map.addOverlay(markerOptions);
        MapStatus mapStatus = new MapStatus.Builder().target(coordinate).zoom(18).build();
        setMapStatus(mapStatus, 1000);
    }

    /**
     * Moves the marker it starts with, since close() may clear the field meanwhile.
     */
    private synchronized void moveTo(LatLng coordinate, double speed, double direction) {
        Marker marker = this.marker;
        if (marker == null) {
            return;
        }
        // Treats latitude as y and longitude as x, so the path is the line lat = slope*lon +
        // intercept from the current position to the target.
        LatLng startPoint = marker.getPosition();
        LatLng endPoint = coordinate;
        marker.setRotate((float) (360 - direction));
        // Example: from (30.0, 120.0) to (30.001, 120.001), the slope is 1 and the intercept is
        // -90. The step is 8e-7/√2≈5.66e-7 of latitude, negated so j climbs, which gives about
        // 1768 steps of 1 ms each.
        double slope = getSlope(startPoint, endPoint);
        boolean isReverse = (startPoint.latitude > endPoint.latitude);
        double intercept = getInterception(slope, startPoint);
        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
        // A due east or west move has no latitude to step through, so the marker jumps there.
        if (slope == 0) {
            marker.setPosition(endPoint);
            return;
        }
        // Moving north, the loop runs while j is at most the end latitude. Moving south, it runs
        // while j is above it. It also stops once isStoped is set or close() clears the marker
        // field.
        for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse) && !isStoped && this.marker != null; j -= xMoveDistance) {
            LatLng latLng;
            // When the longitudes are equal, the path is vertical and the longitude stays fixed.
            if (slope == Double.MAX_VALUE) {
                latLng = new LatLng(j, startPoint.longitude);
            } else {
                // Longitude is solved from the line: (lat - intercept) / slope.
                latLng = new LatLng(j, (j - intercept) / slope);
            }
            marker.setPosition(latLng);
            try {
                Thread.sleep(TIME_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private double getInterception(double slope, LatLng point) {
        // The y-intercept b = lat - lon*slope of the line through the point.
        return point.latitude - point.longitude * slope;
    }

    /**
     * Double.MAX_VALUE marks equal longitudes, where no finite slope exists. moveTo checks for it
     * by value.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
    }

    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        // The latitude part of one DISTANCE step along the line, DISTANCE*|m|/√(1+m²). A vertical
        // line takes the whole step in latitude.
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    private void deselectDevice() {

    }

    private void toggleDevice() {
        // Centres the map on the marker at zoom 18 over 300 ms and reports the change. With no
        // marker, it does nothing.
        if (marker != null) {
            MapStatus mapStatus = new MapStatus.Builder().target(marker.getPosition()).zoom(18).build();
            setMapStatus(mapStatus, 300);
            sendMapStatusChangeEvent(mapStatus);
        }
    }
}
