/*
 * Keeps one labelled marker per device on the map and keeps them in step with lists sent from the
 * JS side. addOrUpdateDevices creates, updates or removes markers so the shown set matches the ids
 * in its latest list. Each marker carries a Bundle with id, title and iconName, which the click
 * handler reads. Selecting a device, by tap or by the selectDevice command, dims every other
 * marker to half alpha and centres on the chosen one. deselectDevice restores full alpha.
 * toggleDevices frames all markers. The markers map is created in init, so commands depend on init
 * having run.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorrobex.A6998062031150.map.AMapBitmapDescriptor;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AMapMonitorViewManager extends AMapViewManager {
    /**
     * Ids 30 to 33 are registered in getCommandsMap and matched in receiveCommand.
     */
    private final static int toggleDevices = 30;
    private final static int addOrUpdateDevices = 31;
    private final static int selectDevice = 32;
    private final static int deselectDevice = 33;

    /**
     * Keys are String.valueOf of the integer device id. After addOrUpdateDevices they are exactly
     * the ids in that call's list.
     */
    private HashMap<String, Marker> markers;

    @Override
    public String getName() {
        return "AMapMonitorView";
    }

    @Override
    protected void init() {
        super.init();
        // Expects the marker's object to be the Bundle set in addOrUpdateDevices, which holds the
        // id and title sent in the event.
        this.map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extraInfo = (Bundle) marker.getObject();
                String id = extraInfo.getString("id");
                String title = extraInfo.getString("title");
                WritableMap params = Arguments.createMap();
                params.putString("id", id);
                params.putString("title", title);
                WritableMap latlng = Arguments.createMap();
                latlng.putDouble("latitude", marker.getPosition().latitude);
                latlng.putDouble("longitude", marker.getPosition().longitude);
                params.putMap("latlng", latlng);
                // Dimming and camera movement happen before the event is sent.
                setSelectDevice(marker);
                sendEvent("onDeviceClick", params);
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        this.markers = new HashMap<>();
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
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            // addOrUpdateDevices reads an array at index 0. selectDevice and deselectDevice read a
            // map at index 0, though deselectDevice ignores it.
            case toggleDevices:
                this.toggleDevices();
                break;
            case addOrUpdateDevices:
                this.addOrUpdateDevices(args.getArray(0));
                break;
            case selectDevice:
                this.selectDevice(args.getMap(0));
                break;
            case deselectDevice:
                this.deselectDevice(args.getMap(0));
                break;
            default:
                break;
        }
    }

    private void toggleDevices() {
        // A single point has no area to fit, so this centres on the one marker at zoom 18 instead.
        if(this.markers.values().size() == 1) {
            Iterator<Marker> iterator = markers.values().iterator();
            // The loop takes only the first value, then breaks.
            while (iterator.hasNext()) {
               Marker marker = iterator.next();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(marker.getPosition())
                        .zoom(18)
                        .build();
                this.setMapStatus(cameraPosition, 300);
                this.sendMapStatusChangeEvent(cameraPosition);
                break;
            }
        } else if (!this.markers.isEmpty()) {
            // With no markers there is nothing to fit, and the camera stays where it is.
            double minLat = 0;
            double maxLat = 0;
            double minLon = 0;
            double maxLon = 0;
            // The first marker seeds all four bounds, so the 0 initial values never enter a
            // comparison. For example, markers at (30, 120), (31, 121) and (29.5, 120.5) give
            // southwest (29.5, 120) and northeast (31, 121).
            boolean isFirst = true;
            for (Marker marker : this.markers.values()) {
                if(isFirst) {
                    isFirst = false;
                    minLat = marker.getPosition().latitude;
                    maxLat = marker.getPosition().latitude;
                    minLon = marker.getPosition().longitude;
                    maxLon = marker.getPosition().longitude;
                }else{
                    minLat = Math.min(minLat, marker.getPosition().latitude);
                    maxLat = Math.max(maxLat, marker.getPosition().latitude);
                    minLon = Math.min(minLon, marker.getPosition().longitude);
                    maxLon = Math.max(maxLon, marker.getPosition().longitude);
                }
            }

            LatLng northeast = new LatLng(maxLat, maxLon);
            LatLng southwest = new LatLng(minLat, minLon);
            LatLngBounds bounds = new LatLngBounds.Builder()
                .include(northeast)
                .include(southwest)
                .build();
            // Uses 20 px of padding around the bounds and a 500 ms animation, with no completion
            // callback.
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20), 500, null);
        }
    }

    /**
     * Builds one bitmap with the icon at the left and the title to its right. For a 40×40 icon and
     * a title 50 px wide, the canvas is 96×40.
     */
    private AMapBitmapDescriptor getIconBitmap(String iconName, String title) {
        Resources res = this.context.getResources();
        int drawableId = res.getIdentifier(iconName, "mipmap", this.context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);

        Paint paint = new Paint();
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // Text width is measured at size 22 and truncated to int. The label area then adds 6 px of
        // margin around it.
        int textWidth = (int) paint.measureText(title);
        int textHeight = 30;
        float bitmapWidth = bitmap.getWidth();

        Bitmap newb = Bitmap.createBitmap(
            bitmap.getWidth() + textWidth + 6, bitmap.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(newb);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The baseline sits at half the icon height plus 9 (0.3 × 30). For a 40 px icon that is y
        // = 29, which centres the text in the 30 px box.
        canvas.drawText(title, bitmap.getWidth() + 2, bitmap.getHeight() / 2 + (int) (textHeight * 0.3), paint);

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        // The gray outline spans 30 px, centred vertically, from x 40 to 95 in the 40 px example.
        // With icons under 30 px tall it reaches past the bitmap and is clipped.
        canvas.drawRect(
            bitmap.getWidth(),
            bitmap.getHeight() / 2 - 15,
            bitmap.getWidth() + textWidth + 5,
            bitmap.getHeight() / 2 + 15,
            paint);

        // This is drawn last, over the text and the outline's inside, in white at alpha 150 of
        // 255.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(150);
        canvas.drawRect(
            bitmap.getWidth() + 1,
            bitmap.getHeight() / 2 - 15 + 1,
            bitmap.getWidth() + textWidth + 5,
            bitmap.getHeight() / 2 + 15,
            paint);

        float canvasWidth = canvas.getWidth();
        // The anchor x is the icon's centre as a fraction of the whole width, so the icon rather
        // than the label sits on the coordinate. In the example, 40 / 2 / 96 ≈ 0.208. y = 0.5 is
        // the vertical middle.
        float x = bitmapWidth/2/canvasWidth;
        AMapBitmapDescriptor descriptor = new AMapBitmapDescriptor();
        descriptor.setBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(newb));
        descriptor.setX(x);
        descriptor.setY(0.5f);
        return descriptor;
    }

    /**
     * The label bitmap is rebuilt for every entry, including existing markers, so a changed title
     * or icon shows.
     */
    private void addOrUpdateDevices(ReadableArray json) {
        List<String> idArray = new ArrayList<>();
        for (int i = 0; i < json.size(); i++) {
            ReadableMap m = json.getMap(i);

            // Ids arrive as integers and are stored as strings; selectDevice converts them the
            // same way.
            String id = String.valueOf(m.getInt("id"));
            String title = m.getString("title");
            String iconName = m.getString("iconName");
            LatLng coordinate = new LatLng(m.getDouble("latitude"), m.getDouble("longitude"));
            Marker existMarker = this.markers.get(id);
            AMapBitmapDescriptor descriptor = getIconBitmap(iconName, title);

            if(existMarker == null) {
                Bundle extraInfo = new Bundle();
                extraInfo.putString("id", id);
                extraInfo.putString("title", title);
                extraInfo.putString("iconName", iconName);
                MarkerOptions markerOptions = new MarkerOptions()
                    .icon(descriptor.getBitmapDescriptor()).anchor(descriptor.getX(), descriptor.getY())
                    .position(coordinate);
                existMarker = this.map.addMarker(markerOptions);
                existMarker.setObject(extraInfo);
                this.markers.put(id, existMarker);
            } else {
                // The title in the extra info follows the label, so click events report it.
                ((Bundle) existMarker.getObject()).putString("title", title);
                existMarker.setIcon(descriptor.getBitmapDescriptor());
                existMarker.setPosition(coordinate);
                existMarker.setAnchor(descriptor.getX(), descriptor.getY());
            }

            idArray.add(id);
        }

        // Keys to drop are gathered first and removed afterwards. Removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> removeMarkers = new ArrayList<>();
        for (String existkey : this.markers.keySet()) {
            if(idArray.contains(existkey) == false) {
                removeMarkers.add(existkey);
            }
        }
        for (String removeMarkerKey : removeMarkers) {
            // The marker is taken off the map view before its entry is dropped, so no shown marker
            // loses its handle.
            this.markers.get(removeMarkerKey).remove();
            this.markers.remove(removeMarkerKey);
        }
    }

    /**
     * An id with no marker is ignored.
     */
    private void selectDevice(ReadableMap json) {
        String id = String.valueOf(json.getInt("id"));
        Marker selectMarker = this.markers.get(id);
        if(selectMarker != null) {
            this.setSelectDevice(selectMarker);
        }
    }

    /**
     * Restores full opacity to every marker without moving the camera.
     */
    private void deselectDevice(ReadableMap json) {
        for (String key : this.markers.keySet()) {
            this.markers.get(key).setAlpha(1);
        }
    }

    /**
     * Matches by the id in the marker's Bundle against the map keys. Only the match is fully
     * opaque and gets the zoom-18 camera move.
     */
    private void setSelectDevice(Marker selectMarker) {
        Bundle extraInfo = (Bundle) selectMarker.getObject();
        String selectId = extraInfo.getString("id");
        for (String key : this.markers.keySet()) {
            Marker marker = this.markers.get(key);
            if(key.equals(selectId))
            {
                marker.setAlpha(1);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(marker.getPosition())
                    .zoom(18)
                    .build();
                this.setMapStatus(cameraPosition, 300);
                this.sendMapStatusChangeEvent(cameraPosition);
            } else {
                marker.setAlpha(0.5f);
            }
        }
    }
}
