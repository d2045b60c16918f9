/*
 * Replays a recorded track on a React Native map view. JavaScript commands add route polylines,
 * start, end and stop markers and a rotatable device marker, then play, pause, seek or change
 * speed. Route segments append their points to one shared list that playback walks by index. Each
 * step sends an info event, may recenter the map, and slides the marker along the straight line
 * between consecutive points on a background thread. Playback, seeking and clearing share the
 * isPaused flag and the manager's monitor: clear, close and seek pause first and then wait for a
 * running walk to leave.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrobex.A6998062031150.map.BMapPoint;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class BMapHistoryViewManager extends BMapViewManager {

    /**
     * Command ids registered in getCommandsMap under names of the same spelling and dispatched in
     * receiveCommand.
     */
    private static final int toggleDevice = 70;
    private static final int addDevice = 71;
    private static final int addSegment = 72;
    private static final int fitToSegment = 73;
    private static final int setDuration = 74;
    private static final int setCurrentIndex = 75;
    private static final int play = 76;
    private static final int pause = 77;

    /**
     * Device marker moved during playback; addDevice creates it, and clear and close set it to
     * null. play and setCurrentIndex use it without a check, so addDevice must come first.
     */
    private Marker marker;
    /**
     * Index in points of the point the marker last headed for. moveTo advances it by one per step;
     * setCurrentIndex jumps it.
     */
    private int currentIndex;
    /**
     * Milliseconds slept between sub-steps of a walk; setDuration always leaves it at 1.
     */
    private int interval = 1;
    /**
     * Length, in degrees, of each sub-step along the line between two points. At 0.8E-6 a move of
     * 0.001 degrees due north takes 1250 sub-steps, so at least 1.25 s at 1 ms each.
     */
    private double distance = 0.8E-6;
    /**
     * volatile because the play thread reads it while command handlers write it; true ends both
     * the walk loop and the play loop.
     */
    private volatile boolean isPaused;
    /**
     * Segment overlays keyed by the segment key as a string, for fitToSegment. A repeated key
     * replaces the stored entry, but the earlier overlay stays on the map.
     */
    private HashMap<String, Overlay> overlays = new HashMap<>();
    /**
     * Route points from every route segment, in the order they arrived; playback and toggleDevice
     * read this list.
     */
    private List<BMapPoint> points = new ArrayList<>();

    @Override
    public String getName() { return "BMapHistoryView"; }

    @Override
    protected void init() {
        super.init();
        super.hide();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Extends the base command map, so JavaScript can call the base commands and these eight
        // by name.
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
        // Every id goes to the base first; this switch then handles the eight ids above, and other
        // ids match no case. Every case except toggleDevice and play reads its payload from args
        // index 0.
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
                pause(args.getMap(0));
                break;
        }
    }

    private void pause(ReadableMap params) {
        // Only sets the flag. The play thread sees it at its next sub-step or between points and
        // leaves its loop.
        isPaused = true;
    }

    private void play() {
        isPaused = false;
        // Playback runs on its own thread because moveTo sleeps between steps. The thread calls it
        // for each next point until the end or a pause, once an earlier thread has stopped.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Holding the manager's monitor for the whole loop lets clear, close and
                // setCurrentIndex wait for playback with an empty synchronized block.
                synchronized (BMapHistoryViewManager.this) {
                    // Each moveTo advances one point. At the last point moveTo sets the flag
                    // itself, which ends this loop.
                    while (!isPaused) {
                        moveTo();
                    }
                }
            }

        }).start();
    }

    private void sendPlayFinished() {
        //播放结束的时候，保留在结束的点信息
        isPaused = true;
        // With an empty list currentIndex is 0 here, so no event is sent. Otherwise it is the last
        // index.
        if (currentIndex < points.size()) {
            BMapPoint point = points.get(currentIndex);
            WritableMap params = Arguments.createMap();
            // The index is sent as a double, like the other numbers. sendChangeIndex and
            // sendUpdateInfo send the same six keys.
            params.putDouble("currentIndex", currentIndex);
            params.putDouble("speed", point.getSpeed());
            params.putDouble("direction", point.getDirection());
            params.putDouble("dayMileage", point.getDayMileage());
            params.putDouble("totalMileage", point.getTotalMileage());
            params.putString("reportTime", point.getReportTime());
            //播放结束
            sendEvent("onDevicePlayFinished", params);
        }
    }

    private void setCurrentIndex(ReadableMap params) {
        // The index arrives as a double and is truncated, so 3.9 becomes 3.
        int currentIndex = (int) params.getDouble("currentIndex");
        // Pausing first makes a running moveTo loop stop at its next step, so it does not keep
        // moving the marker away from the chosen point; this waits for that.
        isPaused = true;
        synchronized (this) { }
        // An index at or past the end changes nothing except leaving playback paused.
        if (currentIndex < points.size()) {
            this.currentIndex = currentIndex;
            BMapPoint point = points.get(this.currentIndex);
            marker.setPosition(point.getCoordinate());
            // Rotation is 360 minus the point's heading, the same form addDevice uses; heading 90
            // gives 270.
            marker.setRotate((float) (360 - point.getDirection()));
            // Recenters at zoom 16 only when the point is outside the visible bounds, so a seek
            // within view keeps the current zoom.
            if (!map.getMapStatus().bound.contains(point.getCoordinate())) {
                MapStatus mapStatus = new MapStatus.Builder()
                        .target(marker.getPosition())
                        .zoom(16)
                        .build();
                setMapStatus(mapStatus, 300);
            }
            sendChangeIndex();
        }
    }

    private void sendChangeIndex() {
        // Reports the point at currentIndex after a seek; the caller has already checked that the
        // index is in range.
        BMapPoint point = points.get(currentIndex);
        WritableMap params = Arguments.createMap();
        params.putDouble("currentIndex", currentIndex);
        params.putDouble("speed", point.getSpeed());
        params.putDouble("direction", point.getDirection());
        params.putDouble("dayMileage", point.getDayMileage());
        params.putDouble("totalMileage", point.getTotalMileage());
        params.putString("reportTime", point.getReportTime());
        //切换当前点
        sendEvent("onDeviceChangeIndex", params);
    }

    private void sendUpdateInfo() {
        // moveTo sends this before the marker starts moving, so it reports the point being moved
        // toward.
        BMapPoint point = points.get(currentIndex);
        WritableMap params = Arguments.createMap();
        params.putDouble("currentIndex", currentIndex);
        params.putDouble("speed", point.getSpeed());
        params.putDouble("direction", point.getDirection());
        params.putDouble("dayMileage", point.getDayMileage());
        params.putDouble("totalMileage", point.getTotalMileage());
        params.putString("reportTime", point.getReportTime());
        //播放中
        sendEvent("onDeviceUpdateInfo", params);
    }

    private void fitToSegment(ReadableMap params) {
        // The key is turned into a string the same way the add methods store it, so an int key
        // from JavaScript matches.
        String key = String.valueOf(params.getInt("key"));
        int type = params.getInt("type");
        Overlay overlay = overlays.get(key);
        // An unknown key does nothing.
        if (overlay != null) {
            // Types 3, 4 and 0 were stored as markers by addSegment, so the overlay is cast to
            // Marker and centered at zoom 21. Any other type is taken to be a route polyline.
            if (type == 3 || type == 4 || type == 0) {
                Marker segmentMarker = (Marker) overlay;
                MapStatus mapStatus = new MapStatus.Builder()
                        .target(segmentMarker.getPosition())
                        .zoom(21)
                        .build();
                setMapStatus(mapStatus, 300);
            } else {
                Polyline polyline = (Polyline) overlay;
                LatLngBounds bounds;
                LatLng ne, sw;
                List<LatLng> coordinates = polyline.getPoints();
                // Bounding box of the polyline, seeded from the first point. For the points (lat
                // 1, lon 2) and (lat 3, lon 0) it spans latitudes 1 to 3 and longitudes 0 to 2.
                boolean first = true;
                double minLat = 0, maxLat = 0, minLon = 0, maxLon = 0;
                for (LatLng coordinate : coordinates) {
                    if (first) {
                        first = false;
                        minLat = coordinate.latitude;
                        maxLat = coordinate.latitude;
                        minLon = coordinate.longitude;
                        maxLon = coordinate.longitude;
                        continue;
                    }
                    minLat = Math.min(minLat, coordinate.latitude);
                    maxLat = Math.max(maxLat, coordinate.latitude);
                    minLon = Math.min(minLon, coordinate.longitude);
                    maxLon = Math.max(maxLon, coordinate.longitude);
                }
                ne = new LatLng(maxLat, maxLon);
                sw = new LatLng(minLat, minLon);
                bounds = new LatLngBounds.Builder().include(ne).include(sw).build();
                map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds), 500);
            }
        }
    }

    private void addSegment(ReadableMap segment) {
        // Type 3 is a start marker, 4 an end marker, 1 a route and 0 a stop marker; other types
        // are ignored. Only routes add playback points, so the order in which route segments
        // arrive sets the playback order.
        int type = segment.getInt("type");
        if (type == 3) {
            addStartSegment(segment);
        } else if (type == 4) {
            addEndSegment(segment);
        } else if (type == 1) {
            addRouteSegment(segment);
        } else if (type == 0) {
            addStopSegment(segment);
        }
    }

    private void addStartSegment(ReadableMap params) {
        String key = String.valueOf(params.getInt("key"));
        String iconName = params.getString("iconName");
        ReadableMap start = params.getMap("start");
        LatLng position = new LatLng(start.getDouble("latitude"), start.getDouble("longitude"));
        // Places a marker with the named mipmap icon at start and stores it under the key. The end
        // and stop variants do the same.
        MarkerOptions options = new MarkerOptions()
                .icon(getIconBitmap(iconName))
                .position(position);
        Marker overlay = (Marker) map.addOverlay(options);
        overlays.put(key, overlay);
    }

    private void addEndSegment(ReadableMap params) {
        String key = String.valueOf(params.getInt("key"));
        String iconName = params.getString("iconName");
        ReadableMap start = params.getMap("start");
        LatLng position = new LatLng(start.getDouble("latitude"), start.getDouble("longitude"));
        MarkerOptions options = new MarkerOptions()
                .icon(getIconBitmap(iconName))
                .position(position);
        Marker overlay = (Marker) map.addOverlay(options);
        overlays.put(key, overlay);
    }

    private void addRouteSegment(ReadableMap params) {
        String key = String.valueOf(params.getInt("key"));
        ReadableArray items = params.getArray("items");
        // A route with fewer than two items adds neither points nor a polyline.
        if (items.size() < 2) {
            return;
        }
        List<LatLng> coordinates = new ArrayList<>();
        for (int n = 0; n < items.size(); n++) {
            ReadableMap item = items.getMap(n);
            LatLng coordinate = new LatLng(item.getDouble("latitude"), item.getDouble("longitude"));
            coordinates.add(coordinate);
            BMapPoint point = new BMapPoint();
            point.setCoordinate(coordinate);
            point.setDirection(item.getDouble("direction"));
            point.setSpeed(item.getDouble("speed"));
            point.setDayMileage(item.getDouble("dayMileage"));
            point.setTotalMileage(item.getDouble("totalMileage"));
            point.setReportTime(item.getString("reportTime"));
            // Every route segment feeds this one list, so playback runs on from one segment into
            // the next.
            this.points.add(point);
        }
        OverlayOptions options = new PolylineOptions()
                .width(10)
                .color(0xAA0000FF)
                .points(coordinates);
        Polyline overlay = (Polyline) map.addOverlay(options);
        overlays.put(key, overlay);
    }

    private void addStopSegment(ReadableMap params) {
        String key = String.valueOf(params.getInt("key"));
        String iconName = params.getString("iconName");
        ReadableMap start = params.getMap("start");
        LatLng position = new LatLng(start.getDouble("latitude"), start.getDouble("longitude"));
        MarkerOptions options = new MarkerOptions()
                .icon(getIconBitmap(iconName))
                .position(position);
        Marker overlay = (Marker) map.addOverlay(options);
        overlays.put(key, overlay);
    }

    private void addFlySegment(ReadableMap segment) {

    }

    private void addDevice(ReadableMap params) {
        String id = String.valueOf(params.getInt("id"));
        String iconName = params.getString("iconName");
        LatLng position = new LatLng(params.getDouble("latitude"), params.getDouble("longitude"));
        double direction = params.getDouble("direction");
        // Anchored at its centre, so rotation turns the icon in place.
        MarkerOptions options = new MarkerOptions()
                .icon(getIconBitmap(iconName))
                .position(position)
                .rotate((float) (360 - direction))
                .anchor(0.5f, 0.5f);
        // A later call replaces this field, and the older marker stays on the map.
        marker = (Marker) map.addOverlay(options);
    }

    private void toggleDevice() {
        // With no points there is nothing to fit, and the map stays where it is.
        if (points.isEmpty()) {
            return;
        }
        // Fits the map to the box around every playback point, using the same min/max scan that
        // fitToSegment uses for one polyline.
        LatLngBounds bounds;
        LatLng ne, sw;
        boolean first = true;
        double minLat = 0, maxLat = 0, minLon = 0, maxLon = 0;
        for (BMapPoint point : this.points) {
            if (first) {
                first = false;
                minLat = point.getCoordinate().latitude;
                maxLat = point.getCoordinate().latitude;
                minLon = point.getCoordinate().longitude;
                maxLon = point.getCoordinate().longitude;
                continue;
            }
            minLat = Math.min(minLat, point.getCoordinate().latitude);
            maxLat = Math.max(maxLat, point.getCoordinate().latitude);
            minLon = Math.min(minLon, point.getCoordinate().longitude);
            maxLon = Math.max(maxLon, point.getCoordinate().longitude);
        }
        ne = new LatLng(maxLat, maxLon);
        sw = new LatLng(minLat, minLon);
        bounds = new LatLngBounds.Builder().include(ne).include(sw).build();
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds), 500);
    }

    /**
     * Stops playback, waiting for the play thread to see the pause before its data is cleared.
     */
    @Override
    protected void clear() {
        isPaused = true;
        synchronized (this) { }
        // Resets playback state and speed to their defaults, and empties overlays and points so
        // later segments start a new track.
        this.marker = null;
        this.currentIndex = 0;
        this.interval = 1;
        this.distance = 0.8E-6;
        this.overlays.clear();
        this.points.clear();
        super.clear();
    }

    @Override
    protected void close() {
        // Waits and resets exactly as clear does, before the base close runs.
        isPaused = true;
        synchronized (this) { }
        this.marker = null;
        this.currentIndex = 0;
        this.interval = 1;
        this.distance = 0.8E-6;
        this.overlays.clear();
        this.points.clear();
        super.close();
    }

    public void setDuration(ReadableMap params) {
        // Picks 1x, 2x or 3x speed by scaling distance while interval stays 1 ms; any other value
        // keeps the current speed. A running walk picks up the new step at its next point, because
        // moveTo computes the step size once per call.
        int duration = params.getInt("duration");
        if (duration == 1) {
            interval = 1;
            distance = 0.8E-6;
        } else if (duration == 2) {
            interval = 1;
            distance = 1.6E-6;
        } else if (duration == 3) {
            interval = 1;
            distance = 2.4E-6;
        }
    }

    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = context.getResources();
        // Looks up a mipmap resource by name in the app's own package.
        int resId = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void moveTo() {
        // Advances first. Reaching the end steps back, so currentIndex stays on the last point,
        // and then reports that playback has finished.
        currentIndex = currentIndex + 1;
        // 如果播放结束
        if (currentIndex >= points.size()) {
            currentIndex = currentIndex - 1;
            sendPlayFinished();
            return;
        }

        //发送播放信息
        sendUpdateInfo();

        // 下一个坐标
        BMapPoint nextPoint = points.get(currentIndex);
        LatLng toPoint = nextPoint.getCoordinate();

        MapStatus mapStatus;
        // 地图不包含地理坐标，将地图移动到地理坐标
        if (!map.getMapStatus().bound.contains(toPoint)) {
            mapStatus = new MapStatus.Builder()
                    .target(toPoint)
                    .zoom(18)
                    .build();
            setMapStatus(mapStatus, 2000);
        } else {
            // currentIndex is at least 1 here, so a previous point exists.
            BMapPoint prevPoint = points.get(currentIndex - 1);
            double prevDirection = prevPoint.getDirection();
            double nextDirection = nextPoint.getDirection();
            // Smallest angle between the two headings, 0 to 180. Headings 350 and 10 give |(340 +
            // 540) % 360 - 180| = |160 - 180| = 20, so there is no recenter.
            double deltaDirection = Math.abs((prevDirection - nextDirection + 540) % 360 - 180);
            if (deltaDirection > 45) {
                mapStatus = new MapStatus.Builder()
                        .target(toPoint)
                        .zoom(19)
                        .build();
                setMapStatus(mapStatus, 2000);
            }
        }

        // The walk starts where the marker is, not at the previous point, so after a seek or a
        // cut-short walk it heads straight to the target.
        LatLng fromPoint = marker.getPosition();
        // Rotation comes from the line between the previous point and this one, not from the
        // marker's current position.
        marker.setRotate((float) getAngle(currentIndex));

        // Latitude change per unit of longitude, or Double.MAX_VALUE for a north-south move. The
        // intercept fixes latitude = slope * longitude + intercept through the start.
        double slope = getSlope(fromPoint, toPoint);
        // 是否为反向（纬度递减）
        boolean isReverse = (fromPoint.latitude > toPoint.latitude);
        double intercept = getInterception(slope, fromPoint);
        // 每步纬度移动距离
        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1.0 * getXMoveDistance(slope);

        // Walks latitude from the marker toward the target. Going north the loop runs while j <=
        // target latitude, going south while j > target; the XOR with isReverse flips the test.
        // Each pass sleeps interval ms, so a pause or a null marker is seen within one step.
        // A due east or west move has no latitude to walk, so the marker jumps to the target.
        if (slope == 0) {
            marker.setPosition(toPoint);
        }
        for (double j = fromPoint.latitude; slope != 0 && !(j > toPoint.latitude ^ isReverse); j = j - xMoveDistance) {
            // 暂停
            if (isPaused) {
                break;
            }
            // clear() and close() pause this walk and wait for it to end before they null the
            // marker.
            if (marker == null) {
                break;
            }
            LatLng newPoint;
            if (slope == Double.MAX_VALUE) {
                // 经度相等时的处理
                newPoint = new LatLng(j, fromPoint.longitude);
            } else {
                // Solves the line for longitude at latitude j.
                newPoint = new LatLng(j, (j - intercept) / slope);
            }
            marker.setPosition(newPoint);
            // An interrupt only prints the trace, and the walk goes on.
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(int startIndex) {
        // The first point has no predecessor and gets angle 0.
        if ((startIndex - 1) < 0) {
            return 0;
        }
        BMapPoint fromPoint = points.get(startIndex - 1);
        BMapPoint toPoint = points.get(startIndex);
        return getAngle(fromPoint.getCoordinate(), toPoint.getCoordinate());
    }

    /**
     * 根据点和斜率算出它的角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Result is in degrees. A north-south move gives 0 going north and 180 going south.
        double slope = getSlope(fromPoint, toPoint);
        double angle;
        if (slope == Double.MAX_VALUE) {
            // 经度相等的情况
            angle = toPoint.latitude > fromPoint.latitude ? 0 : 180;
        } else {
            // 直线
            float deltAngle = 0;
            // The product is negative only when longitude falls, so 180 is added for any westward
            // step with a non-zero slope.
            if ((toPoint.latitude - fromPoint.latitude) * slope < 0 || (slope == 0 && toPoint.longitude < fromPoint.longitude)) {
                deltAngle = 180;
            }
            // The result follows the same turning sense as 360 - direction. A north-east step
            // (slope 1, rising latitude) gives 45 - 90 = -45, that is 315. South-west (slope 1,
            // falling latitude) adds 180 and gives 135; due west adds it too and gives 90.
            angle = 180 * (Math.atan(slope) / Math.PI) + deltAngle - 90;
        }
        return angle;
    }

    /**
     * 根据点和斜率算出截距
     */
    private double getInterception(double slope, LatLng point) {
        // Latitude of the line at longitude 0. Slope 2 through lat 5, lon 1 gives 3.
        return point.latitude - slope * point.longitude;
    }

    /**
     * 算出斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Exact double equality, so only identical longitudes count as vertical; identical points
        // also give MAX_VALUE.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        // From (lat 0, lon 0) to (lat 1, lon 2) the slope is 0.5.
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
    }

    //点每步移动的距离
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return distance;
        }
        // Latitude share of a step of length distance along the line, that is distance times the
        // sine of its angle. Slope 1 at 0.8E-6 gives about 0.566E-6. A nearly east-west line gives
        // tiny latitude steps and so many more sleeps.
        return Math.abs((distance * slope) / Math.sqrt(1 + slope * slope));
    }

}
