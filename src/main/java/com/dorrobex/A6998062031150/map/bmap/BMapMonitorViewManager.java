/*
 * Backs a React Native map view that shows a set of device markers, each drawn with its name label
 * and keyed by a string id. JavaScript sends commands through receiveCommand, using ids 30 to 33
 * added to the parent's command map. addOrUpdateDevices makes the markers match a full device
 * list: it creates, updates and removes markers. A marker click and the selectDevice command both
 * go through setSelectDevice, which recentres the map and dims every other marker. The markers map
 * is created in init, so init has to run before any command.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.dorrobex.A6998062031150.map.BMapBitmapDescriptor;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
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

public class BMapMonitorViewManager extends BMapViewManager {
    /**
     * Keyed by the decimal string of each device's int id and holding every marker now on the map,
     * so the lookup, update and removal steps all share it.
     */
    private HashMap<String, Marker> markers;

    private static final int toggleDevices = 30;
    private static final int addOrUpdateDevices = 31;
    private static final int selectDevice = 32;
    private static final int deselectDevice = 33;

    @Override
    public String getName() {
        return "BMapMonitorView";
    }

    @Override
    protected void init() {
        super.init();
        // Reads the id and title from the marker's extra-info bundle, which addOrUpdateDevices
        // fills in. Returning true consumes the click.
        map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                Bundle extraInfo = marker.getExtraInfo();
                String id = extraInfo.getString("id");
                String title = extraInfo.getString("title");
                WritableMap params = Arguments.createMap();
                params.putString("id", id);
                params.putString("title", title);
                WritableMap latlng = Arguments.createMap();
                latlng.putDouble("latitude", marker.getPosition().latitude);
                latlng.putDouble("longitude", marker.getPosition().longitude);
                params.putMap("latlng", latlng);
                // The map is recentred and the other markers dimmed before JavaScript receives
                // onDeviceClick.
                setSelectDevice(marker);
                sendEvent("onDeviceClick", params);
                return true;
            }
        });
        markers = new HashMap<>();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("toggleDevices", toggleDevices);
        commandsMap.put("addOrUpdateDevices", addOrUpdateDevices);
        commandsMap.put("selectDevice", selectDevice);
        commandsMap.put("deselectDevice", deselectDevice);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        // The parent handles its own command ids first. An id that matches none of the cases below
        // is ignored here.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case toggleDevices:
                toggleDevices();
                break;
            case addOrUpdateDevices:
                // The payload is the first argument: an array of device maps here, and a single
                // map for the select and deselect commands.
                addOrUpdateDevices(args.getArray(0));
                break;
            case selectDevice:
                selectDevice(args.getMap(0));
                break;
            case deselectDevice:
                deselectDevice(args.getMap(0));
                break;
        }
    }

    private void toggleDevices() {
        // One marker is centred at zoom 18 over 300 ms. The loop only fetches that one value and
        // returns on its first pass.
        if (markers.size() == 1) {
            for (Marker marker : markers.values()) {
                MapStatus mapStatus = new MapStatus.Builder().target(marker.getPosition()).zoom(18).build();
                setMapStatus(mapStatus, 300);
                sendMapStatusChangeEvent(mapStatus);
                return;
            }
        } else if (!markers.isEmpty()) {
            // With no markers there is nothing to fit, and the map stays where it is.
            boolean isFirst = true;
            // These zeros are overwritten by the first marker through isFirst, so the point 0,0
            // never enters the bounds unless a marker is there.
            double minLat = 0.0;
            double maxLat = 0.0;
            double minLon = 0.0;
            double maxLon = 0.0;
            for (Marker marker : markers.values()) {
                if (isFirst) {
                    isFirst = false;
                    minLat = marker.getPosition().latitude;
                    maxLat = marker.getPosition().latitude;
                    minLon = marker.getPosition().longitude;
                    maxLon = marker.getPosition().longitude;
                } else {
                    minLat = Math.min(minLat, marker.getPosition().latitude);
                    maxLat = Math.max(maxLat, marker.getPosition().latitude);
                    minLon = Math.min(minLon, marker.getPosition().longitude);
                    maxLon = Math.max(maxLon, marker.getPosition().longitude);
                }
            }
            // Example: markers at (30.0, 120.0) and (31.0, 121.5) give northeast (31.0, 121.5) and
            // southwest (30.0, 120.0).
            LatLng northeast = new LatLng(maxLat, maxLon);
            LatLng southwest = new LatLng(minLat, minLon);
            LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, 20, 20), 500);
        }
    }

    /**
     * Draws the icon with the title label to its right, in a canvas as tall as the icon. Example:
     * a 40x40 icon and a title measuring 66 px give a 112x40 bitmap, a text baseline at 20+9=29, a
     * box from y 5 to 35 and an anchor x of 20/112≈0.18.
     */
    private BMapBitmapDescriptor getIconBitmap(String iconName, String title) {
        Resources res = context.getResources();
        // Finds the mipmap resource by name at runtime.
        int id = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        Paint paint = new Paint();
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        int textWidth = (int) paint.measureText(title);
        int lineHeight = 30;
        float bitWidth = bitmap.getWidth();
        Bitmap newb = Bitmap.createBitmap(bitmap.getWidth() + textWidth + 6, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The baseline is half the icon height plus 30*0.3=9 px, which sets the 22 px text near
        // the vertical middle.
        canvas.drawText(title, bitmap.getWidth() + 2, bitmap.getHeight() / 2 + (int)(lineHeight * 0.3), paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        // Gray outline 30 px tall, centred vertically, running from the icon's right edge to
        // textWidth+5 past it.
        canvas.drawRect(bitmap.getWidth(), bitmap.getHeight() / 2 - 15, bitmap.getWidth() + textWidth + 5, bitmap.getHeight() / 2 + 15, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Alpha 150 of 255 makes this white fill translucent. It is drawn over the label area
        // after the text, inset by 1 px at the top and left.
        paint.setAlpha(150);
        canvas.drawRect(bitmap.getWidth() + 1, bitmap.getHeight() / 2 - 15 + 1, bitmap.getWidth() + textWidth + 5, bitmap.getHeight() / 2 + 15, paint);
        float canvasWidth = canvas.getWidth();
        // The anchor's x is the icon's centre as a fraction of the full width, so the icon, not
        // the label, sits on the coordinate.
        float x = bitWidth / 2 / canvasWidth;
        BMapBitmapDescriptor descriptor = new BMapBitmapDescriptor();
        descriptor.setBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(newb));
        descriptor.setX(x);
        descriptor.setY(0.5f);
        return descriptor;
    }

    /**
     * Treats the array as the full device set. Each entry creates or updates its marker, and every
     * marker whose id is not in the array is then removed, so an empty array clears the map. The
     * icon is rebuilt for every entry, even when the marker already exists. If an id appears
     * twice, the second entry updates the marker made by the first.
     */
    private void addOrUpdateDevices(ReadableArray json) {
        List<String> idArray = new ArrayList<String>();
        for (int i = 0; i < json.size(); i++) {
            ReadableMap m = json.getMap(i);
            String id = String.valueOf(m.getInt("id"));
            String title = m.getString("title");
            String iconName = m.getString("iconName");
            LatLng coordinate = new LatLng(m.getDouble("latitude"), m.getDouble("longitude"));
            Marker existMarker = markers.get(id);
            BMapBitmapDescriptor descriptor = getIconBitmap(iconName, title);
            if (existMarker == null) {
                Bundle extraInfo = new Bundle();
                extraInfo.putString("id", id);
                extraInfo.putString("title", title);
                extraInfo.putString("iconName", iconName);
                // The descriptor's anchor keeps the icon's centre on the coordinate, whatever the
                // label's width.
                MarkerOptions markerOptions = new MarkerOptions().icon(descriptor.getBitmapDescriptor()).anchor(descriptor.getX(), descriptor.getY()).position(coordinate).extraInfo(extraInfo);
                existMarker = (Marker) map.addOverlay(markerOptions);
                markers.put(id, existMarker);
            } else {
                // The title in the extra info follows the label, so click events report it.
                existMarker.getExtraInfo().putString("title", title);
                existMarker.setIcon(descriptor.getBitmapDescriptor());
                existMarker.setPosition(coordinate);
                existMarker.setAnchor(descriptor.getX(), descriptor.getY());
            }
            idArray.add(id);
        }
        // Keys are gathered first and removed afterwards, because removing from the HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> removeMarkers = new ArrayList<String>();
        for (String existkey : markers.keySet()) {
            if (!idArray.contains(existkey)) {
                removeMarkers.add(existkey);
            }
        }
        for (String removeMarkerKey : removeMarkers) {
            // The overlay is taken off the map before its entry is dropped, since the entry is the
            // only handle to it here.
            markers.get(removeMarkerKey).remove();
            markers.remove(removeMarkerKey);
        }
    }

    /**
     * An id with no marker is ignored.
     */
    private void selectDevice(ReadableMap json) {
        String id = String.valueOf(json.getInt("id"));
        Marker selectMarker = markers.get(id);
        if (selectMarker != null) {
            setSelectDevice(selectMarker);
        }
    }

    /**
     * Restores full opacity to every marker, which undoes the dimming from setSelectDevice.
     */
    private void deselectDevice(ReadableMap json) {
        for (String key : markers.keySet()) {
            markers.get(key).setAlpha(1.0f);
        }
    }

    /**
     * Compares each key with the id in the marker's extra info. The match gets full opacity, and
     * the map is centred on it at zoom 18 over 300 ms, with a status-change event sent. Every
     * other marker gets alpha 0.5.
     */
    private void setSelectDevice(Marker selectMarker) {
        String id = selectMarker.getExtraInfo().getString("id");
        for (String key : markers.keySet()) {
            Marker marker = markers.get(key);
            if (key.equals(id)) {
                marker.setAlpha(1.0f);
                MapStatus mapStatus = new MapStatus.Builder().target(marker.getPosition()).zoom(18).build();
                setMapStatus(mapStatus, 300);
                sendMapStatusChangeEvent(mapStatus);
            } else {
                marker.setAlpha(0.5f);
            }
        }
    }
}
