/*
 * Plays back a device's recorded track on an AMap view driven by React Native commands. addSegment
 * draws start, end and stop markers and route polylines under their numeric key. Route segments
 * also append their items to the points list that playback walks. addDevice creates the moving
 * marker, which play and setCurrentIndex need. play starts a thread that holds this manager's lock
 * while it repeatedly calls moveTo. Each moveTo steps currentIndex, emits events and slides the
 * marker toward the next point in small latitude steps. pause, setCurrentIndex, clear and close
 * set isPaused; all but pause then enter the same lock, so they wait until the loop has stopped.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dorrobex.A6998062031150.map.AMapPoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AMapHistoryViewManager extends AMapViewManager {
    
    /**
     * Route polylines by segment key; markers holds the type 3, 4 and 0 segment markers.
     * fitToSegment looks keys up in both.
     */
    private HashMap<String, Polyline> polylines = new HashMap<>();
    private HashMap<String, Marker> markers = new HashMap<>();

    /**
     * Route items in the order their segments were added; currentIndex indexes into this list.
     */
    private List<AMapPoint> points = new ArrayList<AMapPoint>();
    private Marker marker;
    /**
     * Sleep per animation step in ms, and the step length along the path in degrees. setDuration
     * and the reset paths set both together.
     */
    private int interval = 1;
    private double distance = 0.0000008;
    /**
     * Index of the point the marker last reached. It starts at 0, so the first play step goes to
     * point 1.
     */
    private int currentIndex;
    /**
     * volatile because command threads write it while the play thread polls it in both the play
     * loop and the step loop.
     */
    private volatile boolean isPaused;
    
    private static final int toggleDevice = 70;
    private static final int addDevice = 71;
    private static final int addSegment = 72;
    private static final int fitToSegment = 73;
    private static final int setDuration = 74;
    private static final int setCurrentIndex = 75;
    private static final int play = 76;
    private static final int pause = 77;

    @Override
    public String getName() {
        return "AMapHistoryView";
    }

    @Override
    protected void init() {
        super.init();
        super.hide();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("toggleDevice", toggleDevice);
        commandsMap.put("addDevice", addDevice);
        commandsMap.put("addSegment", addSegment);
        commandsMap.put("fitToSegment", fitToSegment);
        commandsMap.put("setDuration", setDuration);
        commandsMap.put("setCurrentIndex", setCurrentIndex);
        commandsMap.put("play", play);
        commandsMap.put("pause", pause);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        // The parent handles its own ids first; unmatched ids are ignored here.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case toggleDevice:
                toggleDevice();
                break;
            case addDevice:
                addDevice(args.getMap(0));
                break;
            case addSegment:
                addSegment(args.getMap(0));
                break;
            case fitToSegment:
                fitToSegment(args.getMap(0));
                break;
            case setDuration:
                setDuration(args.getMap(0));
                break;
            case setCurrentIndex:
                setCurrentIndex(args.getMap(0));
                break;
            case play:
                play();
                break;
            case pause:
                // The argument map is passed but pause reads nothing from it.
                pause(args.getMap(0));
                break;
        }
    }

    private void pause(ReadableMap m) {
        // The step loop in moveTo breaks at its next check, and the play loop exits after that
        // moveTo returns.
        isPaused = true;
    }

    /**
     * Each call starts a new thread, which waits for an earlier one to stop. Playback resumes at
     * the point after currentIndex.
     */
    private void play() {
        isPaused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the manager's monitor for the whole loop is what the empty synchronized
                // blocks elsewhere wait on.
                synchronized (AMapHistoryViewManager.this) {
                    // The loop also ends when moveTo reaches the last point, because
                    // sendPlayFinished sets isPaused.
                    while (!isPaused) {
                        moveTo();
                    }
                }
            }
        }).start();
    }
    
    private void sendPlayFinished() {
        // Stops the play loop before reporting. With no points, currentIndex is 0, so the size
        // guard sends nothing.
        isPaused = true;
        if (currentIndex < points.size()) {
            AMapPoint point = points.get(currentIndex);
            WritableMap retMap = Arguments.createMap();
            retMap.putDouble("currentIndex", currentIndex);
            retMap.putDouble("speed", point.getSpeed());
            retMap.putDouble("direction", point.getDirection());
            retMap.putDouble("dayMileage", point.getDayMileage());
            retMap.putDouble("totalMileage", point.getTotalMileage());
            retMap.putString("reportTime", point.getReportTime());
            sendEvent("onDevicePlayFinished", retMap);
        }
    }

    private void setCurrentIndex(ReadableMap m) {
        // The index arrives as a double and is truncated.
        int index = (int) m.getDouble("currentIndex");
        isPaused = true;
        // Waits for a running play thread to see the pause.
        synchronized (this) { }
        // Indexes at or past the end leave everything unchanged and send no event.
        if (index < points.size()) {
            currentIndex = index;
            AMapPoint point = points.get(currentIndex);
            marker.setPosition(point.getCoordinate());
            // The map rotation is 360 minus the point's direction, so direction 90 gives 270.
            marker.setRotateAngle((float) (360 - point.getDirection()));
            // The camera recenters at zoom 16 only when the point lies outside the visible region.
            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(point.getCoordinate())) {
                CameraPosition cp = new CameraPosition.Builder().target(marker.getPosition()).zoom(16).build();
                setMapStatus(cp, 300);
            }
            sendChangeIndex();
        }

    }

    private void sendChangeIndex() {
        // Both senders build the same payload as sendPlayFinished and differ only in event name;
        // currentIndex is sent as a double.
        AMapPoint point = points.get(currentIndex);
        WritableMap retMap = Arguments.createMap();
        retMap.putDouble("currentIndex", currentIndex);
        retMap.putDouble("speed", point.getSpeed());
        retMap.putDouble("direction", point.getDirection());
        retMap.putDouble("dayMileage", point.getDayMileage());
        retMap.putDouble("totalMileage", point.getTotalMileage());
        retMap.putString("reportTime", point.getReportTime());
        sendEvent("onDeviceChangeIndex", retMap);
    }

    private void sendUpdateInfo() {
        AMapPoint point = points.get(currentIndex);
        WritableMap retMap = Arguments.createMap();
        retMap.putDouble("currentIndex", currentIndex);
        retMap.putDouble("speed", point.getSpeed());
        retMap.putDouble("direction", point.getDirection());
        retMap.putDouble("dayMileage", point.getDayMileage());
        retMap.putDouble("totalMileage", point.getTotalMileage());
        retMap.putString("reportTime", point.getReportTime());
        sendEvent("onDeviceUpdateInfo", retMap);
    }

    private void fitToSegment(ReadableMap m) {
        // The int key is turned into a string to match the keys the add methods stored.
        String key = String.valueOf(m.getInt("key"));
        int type = m.getInt("type");
        // Marker segment types zoom to their marker at 19. Any other type is treated as a route
        // and framed by its polyline's bounding box.
        if (type == 3 || type == 4 || type == 0) {
            Marker mk = markers.get(key);
            CameraPosition cp = new CameraPosition.Builder().target(mk.getPosition()).zoom(19).build();
            setMapStatus(cp, 300);
        } else {
            Polyline polyline = polylines.get(key);
            List<LatLng> points = polyline.getPoints();
            double maxLat = 0, minLat = 0, maxLon = 0, minLon = 0;
            boolean first = true;
            for (LatLng point : points) {
                // The first point seeds all four extremes so the zero initial values never take
                // part.
                if (first) {
                    first = false;
                    minLat = point.latitude;
                    maxLat = point.latitude;
                    minLon = point.longitude;
                    maxLon = point.longitude;
                } else {
                    minLat = Math.min(minLat, point.latitude);
                    maxLat = Math.max(maxLat, point.latitude);
                    minLon = Math.min(minLon, point.longitude);
                    maxLon = Math.max(maxLon, point.longitude);
                }
            }
            LatLng northeast = new LatLng(maxLat, maxLon);
            LatLng southwest = new LatLng(minLat, minLon);
            LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), 500, null);
        }
    }

    /**
     * Type 1 is a route and types 3, 4 and 0 are markers; any other type adds nothing.
     */
    private void addSegment(ReadableMap m) {
        int type = m.getInt("type");
        if (type == 3) {
            addStartSegment(m);
        } else if (type == 4) {
            addEndSegment(m);
        } else if (type == 1) {
            addRouteSegment(m);
        } else if (type == 0) {
            addStopSegment(m);
        }
    }

    /**
     * Start, end and stop segments all place one icon at the map under "start". A repeated key
     * replaces the stored marker.
     */
    private void addStartSegment(ReadableMap m) {
        String key = String.valueOf(m.getInt("key"));
        String startIconName = m.getString("iconName");
        ReadableMap startPoint = m.getMap("start");
        LatLng position = new LatLng(startPoint.getDouble("latitude"), startPoint.getDouble("longitude"));
        MarkerOptions option = new MarkerOptions().icon(getIconBitmap(startIconName)).position(position);
        Marker marker = map.addMarker(option);
        markers.put(key, marker);
    }

    private void addEndSegment(ReadableMap m) {
        String key = String.valueOf(m.getInt("key"));
        String startIconName = m.getString("iconName");
        ReadableMap startPoint = m.getMap("start");
        LatLng position = new LatLng(startPoint.getDouble("latitude"), startPoint.getDouble("longitude"));
        MarkerOptions option = new MarkerOptions().icon(getIconBitmap(startIconName)).position(position);
        Marker marker = map.addMarker(option);
        markers.put(key, marker);
    }

    private void addRouteSegment(ReadableMap m) {
        String key = String.valueOf(m.getInt("key"));
        ReadableArray rawpoints = m.getArray("items");
        // Routes with fewer than two items add neither a polyline nor playback points.
        if (rawpoints.size() >= 2) {
            List<LatLng> coordinates = new ArrayList<>();
            for (int j = 0; j < rawpoints.size(); j++) {
                ReadableMap item = rawpoints.getMap(j);
                LatLng coordinate = new LatLng(item.getDouble("latitude"), item.getDouble("longitude"));
                coordinates.add(coordinate);
                // Each item also becomes a playback point carrying the fields the events report.
                AMapPoint point = new AMapPoint();
                point.setCoordinate(coordinate);
                point.setDirection(item.getDouble("direction"));
                point.setSpeed(item.getDouble("speed"));
                point.setDayMileage(item.getDouble("dayMileage"));
                point.setTotalMileage(item.getDouble("totalMileage"));
                point.setReportTime(item.getString("reportTime"));
                points.add(point);
            }
            // Drawn 10 wide in semi-opaque blue.
            PolylineOptions option = new PolylineOptions().width(10).color(0xaa0000ff).addAll(coordinates);
            Polyline line = map.addPolyline(option);
            polylines.put(key, line);
        }
    }

    private void addStopSegment(ReadableMap m) {
        String key = String.valueOf(m.getInt("key"));
        String startIconName = m.getString("iconName");
        ReadableMap startPoint = m.getMap("start");
        LatLng position = new LatLng(startPoint.getDouble("latitude"), startPoint.getDouble("longitude"));
        MarkerOptions option = new MarkerOptions().icon(getIconBitmap(startIconName)).position(position);
        Marker marker = map.addMarker(option);
        markers.put(key, marker);
    }

    private void addFlySegment(ReadableMap m) {

    }

    private void addDevice(ReadableMap device) {
        String key = String.valueOf(device.getInt("id"));
        String iconName = device.getString("iconName");
        LatLng position = new LatLng(device.getDouble("latitude"), device.getDouble("longitude"));
        double direction = device.getDouble("direction");
        // The center anchor makes rotation turn the icon about its middle; rotation is 360 minus
        // direction as in setCurrentIndex.
        MarkerOptions option = new MarkerOptions().icon(getIconBitmap(iconName)).position(position).rotateAngle((float) (360 - direction)).anchor(0.5f, 0.5f);
        marker = map.addMarker(option);
    }

    /**
     * Fits the camera to all playback points. With no points, the camera stays.
     */
    private void toggleDevice() {
        if (points.isEmpty()) {
            return;
        }
        // A single bounding box over every playback point, built with the same min/max seeding as
        // fitToSegment.
        double maxLat = 0, minLat = 0, maxLon = 0, minLon = 0;
        boolean first = true;
        for (AMapPoint point : points) {
            if (first) {
                first = false;
                minLat = point.getCoordinate().latitude;
                maxLat = point.getCoordinate().latitude;
                minLon = point.getCoordinate().longitude;
                maxLon = point.getCoordinate().longitude;
            } else {
                minLat = Math.min(minLat, point.getCoordinate().latitude);
                maxLat = Math.max(maxLat, point.getCoordinate().latitude);
                minLon = Math.min(minLon, point.getCoordinate().longitude);
                maxLon = Math.max(maxLon, point.getCoordinate().longitude);
            }
        }
        LatLng northeast = new LatLng(maxLat, maxLon);
        LatLng southwest = new LatLng(minLat, minLon);
        LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), 500, null);
    }

    /**
     * Stops playback and resets the playback position and speed to their defaults.
     */
    @Override
    protected void clear() {
        isPaused = true;
        // Waits for a running play thread to see the pause before its data is cleared.
        synchronized (this) { }
        // Resets to the same defaults as duration 1 in setDuration.
        marker = null;
        currentIndex = 0;
        interval = 1;
        distance = 0.0000008;

        polylines.clear();
        markers.clear();
        points.clear();
        super.clear();
    }
    
    @Override
    protected void close() {
        isPaused = true;
        // Same wait as in clear: the play thread must leave its loop before points and marker are
        // cleared.
        synchronized (this) { }
        marker = null;
        currentIndex = 0;
        interval = 1;
        distance = 0.0000008;

        polylines.clear();
        markers.clear();
        points.clear();
        super.close();
    }
    
    public void setDuration(ReadableMap m) {
        // Only 1, 2 and 3 are recognized; any other value keeps the current speed. Duration 2
        // doubles the step length, so a move takes about half as many 1 ms steps.
        int duration = m.getInt("duration");
        if (duration == 1) {
            interval = 1;
            distance = 0.0000008;
        } else if (duration == 2) {
            interval = 1;
            distance = 0.0000016;
        } else if (duration == 3) {
            interval = 1;
            distance = 0.0000024;
        }
    }
    
    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = context.getResources();
        int id = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /**
     * Runs on the play thread, which calls it for each next point until paused or at the end. It
     * advances one point and slides the marker there. At the end, currentIndex is stepped back so
     * it stays on the last point.
     */
    private void moveTo() {
        // Incrementing first is what makes playback resume at the point after currentIndex.
        currentIndex++;
        if (currentIndex >= points.size()) {
            currentIndex--;
            
            sendPlayFinished();
        } else {
            // The update event is sent before the marker starts moving toward the new point.
            sendUpdateInfo();
            // The slide starts from the marker's actual position, not the previous point. A slide
            // can stop short, or be cut by a pause, so the next one picks up from there.
            LatLng startPoint = marker.getPosition();
            AMapPoint point = points.get(currentIndex);
            LatLng endPoint = point.getCoordinate();
            // Off-screen targets recenter at zoom 16. Otherwise a heading change over 45 degrees
            // recenters at 17, both over 1000 ms.
            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(endPoint)) {
                CameraPosition cp = new CameraPosition.Builder().target(endPoint).zoom(16).build();
                setMapStatus(cp, 1000);
            } else {
                AMapPoint lastPoint = points.get(currentIndex - 1);
                // Wraps the difference into -180..180. For example, directions 350 then 10 give
                // (340+540)%360-180 = -20, so there is no recenter.
                if (Math.abs((lastPoint.getDirection() - point.getDirection() + 540) % 360 - 180) > 45) {
                    CameraPosition cp = new CameraPosition.Builder().target(endPoint).zoom(17).build();
                    setMapStatus(cp, 1000);
                }
            }
            // Rotation comes from the two coordinates via getAngle, not from the point's direction
            // field.
            marker.setRotateAngle((float) getAngle(currentIndex));
            double slope = getSlope(startPoint, endPoint);
            boolean isReverse = (startPoint.latitude > endPoint.latitude);
            double intercept = getInterception(slope, startPoint);
            // Signed so that j -= xMoveDistance always moves latitude toward the end point: a
            // northward move gets a negative value, so j grows.
            double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
            // A due east or west move has no latitude to step through, so the marker jumps there.
            if (slope == 0) {
                marker.setPosition(endPoint);
            }
            // Northward it runs while j is at most the end latitude; southward while j is above
            // it. For example, a 45-degree move with distance 0.0000008 steps 0.000000566 in
            // latitude, about 177 steps for 0.0001.
            for (double j = startPoint.latitude; slope != 0 && !((j > endPoint.latitude) ^ isReverse); j -= xMoveDistance) {
                // Stops mid-slide on pause or once marker has been cleared.
                if (isPaused || marker == null)
                    break;
                LatLng finalLatLng;
                if (slope == Double.MAX_VALUE) {
                    // A due north or south move keeps the start longitude.
                    finalLatLng = new LatLng(j, startPoint.longitude);
                } else {
                    // Solves latitude = slope * longitude + intercept for the longitude at this
                    // latitude.
                    finalLatLng = new LatLng(j, (j - intercept) / slope);
                }
                marker.setPosition(finalLatLng);
                try {
                    // Each step sleeps interval ms, so slide time grows with the number of steps.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the slide continues.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(int startIndex) {
        double angle = 0;
        // Index 0 has no previous point and gets angle 0.
        if ((startIndex - 1) < 0) {
            angle = 0;
        } else {
            AMapPoint lastPoint = points.get(startIndex - 1);
            AMapPoint nextPoint = points.get(startIndex);
            angle = getAngle(lastPoint.getCoordinate(), nextPoint.getCoordinate());
        }
        return angle;
    }

    /**
     * 根据两点算取图标转的角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // A due-north move gives 0 and due south gives 180. Otherwise the angle is atan(slope) in
        // degrees minus 90, plus 180 when the move runs against the slope's sign or due west. For
        // example, a due-east move gives slope 0 and angle -90, and a due-west move 90.
        double slope = getSlope(fromPoint, toPoint);
        double angle;
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                angle = 0;
            } else {
                angle = 180;
            }
        } else {
            float deltAngle = 0;
            if ((toPoint.latitude - fromPoint.latitude) * slope < 0 || (slope == 0 && toPoint.longitude < fromPoint.longitude)) {
                deltAngle = 180;
            }
            // For example, a north-east move with slope 1 gives 45 - 90 = -45.
            angle = 180 * (Math.atan(slope) / Math.PI) + deltAngle - 90;
        }
        return angle;
    }

    /**
     * 根据点和斜率算取截距
     */
    private double getInterception(double slope, LatLng point) {
        // Intercept of latitude = slope * longitude + b through the point; moveTo uses it to get
        // longitudes.
        return point.latitude - point.longitude * slope;
    }

    /**
     * 算取斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes give Double.MAX_VALUE as a vertical-line marker, and callers compare
        // against it exactly.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);

    }

    /**
     * 计算每次X轴移动的步长
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return distance;
        }
        // Scales distance by slope/sqrt(1+slope²), so each step is distance long along the line.
        // Slope 0 gives 0, which is why moveTo jumps for east-west moves.
        return Math.abs((distance * slope) / Math.sqrt(1 + slope * slope));
    }
}
