/*
 * Shows a single device marker and animates it toward each new position reported for the same id.
 * addOrUpdateDevice creates the marker on the first call, or replaces it when the id changes.
 * Otherwise it may recentre the camera, then starts a background thread that runs moveTo. moveTo
 * slides the marker along a straight line in small latitude steps until it reaches the target or
 * isStoped is set. isStoped is set on each update and cleared by the new thread, so a newer move
 * ends an older one. close clears the marker fields, which also ends a running move.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class AMapTrackViewManager extends AMapViewManager {
    // 时间间隔（毫秒）
    private static final int TIME_INTERVAL = 1;

    // 偏移量（播放速度）
    private static final double DISTANCE = 0.0000008;

    /**
     * Ids 60 to 62 are registered in getCommandsMap and matched in receiveCommand.
     */
    private final static int toggleDevice = 60;
    private final static int deselectDevice = 61;
    private final static int addOrUpdateDevice = 62;

    // 标记一下是否停止移动
    private volatile boolean isStoped;
    /**
     * Only one marker exists at a time. currentDirection is the heading of the last update, which
     * the turn check compares against.
     */
    private Marker marker;
    /**
     * Compared with equals against String.valueOf of the incoming integer id.
     */
    private String markerId;
    private double currentDirection;

    @Override
    public String getName() {
        return "AMapTrackView";
    }

    @Override
    protected void init() {
        super.init();
        super.hide();
        // Taps send onDeviceClick with an empty map, whichever marker was tapped.
        this.map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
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
                this.toggleDevice();
                break;
            case deselectDevice:
                this.deselectDevice();
                break;
            case addOrUpdateDevice:
                this.addOrUpdateDevice(args.getMap(0));
                break;
            default:
                break;
        }
    }

    @Override
    protected void close() {
        // Clearing the field before super.close makes a running moveTo loop see null and return.
        this.marker = null;
        this.markerId = null;
        super.close();
    }

    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = this.context.getResources();
        int drawableId = res.getIdentifier(iconName, "mipmap", this.context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Reads id as an integer plus iconName, latitude, longitude, speed and direction. All are
     * required keys.
     */
    private void addOrUpdateDevice(ReadableMap m) {
        String id = String.valueOf(m.getInt("id"));
        String iconName = m.getString("iconName");
        LatLng coordinate = new LatLng(m.getDouble("latitude"), m.getDouble("longitude"));
        double speed = m.getDouble("speed");
        double direction = m.getDouble("direction");
        if(this.marker == null) {
            this.addMarker(id, iconName, coordinate, speed, direction);
        } else {
            // A new id replaces the marker immediately at its new point, without animation.
            if(this.markerId.equals(id) == false) {
                // Stops a move still running for the previous device.
                this.isStoped = true;
                this.marker.remove();
                this.marker = null;
                this.addMarker(id, iconName, coordinate, speed, direction);
            } else {
                // A coordinate with either part exactly 0 is dropped, leaving currentDirection and
                // the marker unchanged.
                if(coordinate.latitude == 0 || coordinate.longitude == 0) {
                    return;
                }
                CameraPosition cameraPosition;
                // If the point is off screen, the camera recentres at zoom 16 over 4000.
                if(this.map.getProjection().getVisibleRegion().latLngBounds.contains(coordinate) == false) {
                    cameraPosition = new CameraPosition.Builder()
                            .target(coordinate)
                            .zoom(16)
                            .build();
                    this.setMapStatus(cameraPosition, 4000);
                } else {
                    // The difference is wrapped, so headings 350 and 10 count as 20 apart.
                    if(Math.abs((this.currentDirection - direction + 540) % 360 - 180) > 30) {
                        // For example, a currentDirection of 90 and a new direction of 45 give 585
                        // % 360 − 180 = 45. That is above 30, so the camera recentres at zoom 17.
                        cameraPosition = new CameraPosition.Builder()
                                .target(coordinate)
                                .zoom(17)
                                .build();
                        this.setMapStatus(cameraPosition, 4000);
                    }
                }
                // This is updated even when the camera did not move, so the next turn is measured
                // from this heading.
                this.currentDirection = direction;
                // Setting the flag makes any running moveTo loop return. The new thread waits 10
                // ms, clears the flag, and only then starts its own loop; moveTo runs one loop at a
                // time.
                this.isStoped = true;
                Thread moveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 稍作等待，让上一次的移动循环先停下来
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                        isStoped = false;
                        moveTo(coordinate, speed, direction);
                    }
                });
                // A fresh thread starts on every update and none are joined. The synchronized
                // moveTo runs them one after another.
                moveThread.start();
            }
        }
    }

    /**
     * rotateAngle is counterclockwise, so 360 − direction turns the icon clockwise by direction
     * degrees; 90 gives 270.
     */
    private void addMarker(String id, String iconName, LatLng coordinate, double speed, double direction) {
        this.markerId = id;
        this.currentDirection = direction;
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(this.getIconBitmap(iconName))
                .position(coordinate)
                .rotateAngle((float)(360 - direction))
                .anchor(0.5f, 0.5f);
        this.marker = this.map.addMarker(markerOptions);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(coordinate)
                .zoom(19)
                .build();
        // Unlike toggleDevice, this sends no map status change event.
        this.setMapStatus(cameraPosition, 1000);
    }

    /**
     * Runs off the UI thread. It steps latitude by a fixed amount along y = slope * x + intercept
     * (y latitude, x longitude) and sleeps TIME_INTERVAL ms per step. It moves the marker it
     * starts with, since close() may clear the field meanwhile.
     */
    private synchronized void moveTo(LatLng coordinate, double speed, double direction) {
        Marker marker = this.marker;
        if (marker == null) {
            return;
        }
        // Starts from the marker's shown position, which may be partway through an earlier move.
        LatLng startPoint = marker.getPosition();
        LatLng endPoint = coordinate;
        marker.setRotateAngle((float)(360 - direction)); //设置逆时针旋转角度


        // 根据两点算取斜率
        double slope = this.getSlope(startPoint, endPoint);
        // 是不是反向的标示
        boolean isReverse = (startPoint.latitude > endPoint.latitude);

        double intercept = this.getInterception(slope, startPoint);//截距b，根据点斜式一次函数求得该线性函数为y=kx+b
        // Moving south, the step is positive and j decreases; moving north, it is negated so j
        // increases.
        double xMoveDistance = isReverse ? this.getXMoveDistance(slope) : -1 * this.getXMoveDistance(slope);
        // A due east or west move has no latitude to step through, so the marker jumps there.
        if (slope == 0) {
            marker.setPosition(endPoint);
            return;
        }
        // 是否反向的判断值，如果反向标志位是true，如果不反向标识为是false
        for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
            if (this.isStoped || this.marker == null) {
                //当循环标识为true时即默認或者停止后，不繼續執行
                return;
            }
            LatLng finalLatLng;
            // For a vertical line, longitude stays fixed. Otherwise longitude is solved from y =
            // kx + b as (j − b) / k.
            if (slope == Double.MAX_VALUE) {
                finalLatLng = new LatLng(j, startPoint.longitude);
            } else {
                finalLatLng = new LatLng(j, (j - intercept) / slope);
            }
            marker.setPosition(finalLatLng);
            // At 1 ms per step with steps of at most 0.0000008°, moving 0.001° north due
            // vertically takes 1250 steps, so at least 1.25 s.
            try {
              //每隔1毫秒绘制一次
              Thread.sleep(TIME_INTERVAL);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
        }
    }

    /**
     * b = y − kx. For example, a point at latitude 30 and longitude 120 with slope 2 gives 30 −
     * 240 = −210.
     */
    private double getInterception(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Equal longitudes return Double.MAX_VALUE as a vertical marker, which moveTo and
     * getXMoveDistance test by equality. For example, (30, 120) to (31, 121) gives 1.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if(toPoint.longitude == fromPoint.longitude){
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
    }

    /**
     * This is the latitude part of a step of length DISTANCE along the line, DISTANCE·|k|/√(1+k²).
     * Slope 1 gives about 0.000000566; steep slopes approach DISTANCE.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE){
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    private void toggleDevice() {
        // With no marker yet, the command does nothing.
        if(this.marker != null)
        {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(this.marker.getPosition())
                    .zoom(18)
                    .build();
            this.setMapStatus(cameraPosition, 300);
            this.sendMapStatusChangeEvent(cameraPosition);
        }
    }

    /**
     * Accepts the command and changes nothing.
     */
    private void deselectDevice() {
    }
}
