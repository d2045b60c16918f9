/*
 * Draws a circular area with a start marker and a center marker on an AMap view driven by React
 * Native commands. It then keeps the circle and center marker on the camera target as the user
 * pans. setArea must run first, because it creates the circle and both markers. setRadius,
 * getMapCenter and the camera listener all read them. The extra command ids are merged into the
 * parent's command map. close drops the references before the parent closes.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

import javax.annotation.Nullable;

public class AMapAreaViewManager extends AMapViewManager {
    
    /**
     * Null until setArea runs. Its center follows the camera target, which is what getMapCenter
     * reports.
     */
    private Circle circle;
    /**
     * Stays where the area was set, while centerMarker moves with the camera.
     */
    private Marker startMarker;
    private Marker centerMarker;
    
    /**
     * Ids that getCommandsMap publishes under the JS command names and that receiveCommand
     * switches on.
     */
    private static final int setArea = 50;
    private static final int setRadius = 51;
    private static final int getMapCenter = 52;

    @Override
    public String getName() {
        return "AMapAreaView";
    }

    @Override
    protected void init() {
        super.init();
        super.hide();
        // On every camera move the circle and center marker jump to the new target, so the area
        // stays centered on screen. Only circle is null-checked, since setArea assigns all three
        // together.
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (circle != null) {
                    circle.setCenter(position.target);
                    centerMarker.setPosition(position.target);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {

            }
        });
    }
    
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("setArea", setArea);
        commandsMap.put("setRadius", setRadius);
        commandsMap.put("getMapCenter", getMapCenter);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        // The parent handles its own ids first. Ids not listed here fall through the switch
        // untouched.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case setArea:
                setArea(args.getMap(0));
                break;
            case setRadius:
                setRadius(args.getInt(0));
                break;
            case getMapCenter:
                getMapCenter();
                break;
        }
    }

    @Override
    protected void close() {
        // References are dropped before the parent's close so later commands see no area.
        centerMarker = null;
        startMarker = null;
        circle = null;
        super.close();
    }

    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = context.getResources();
        // Looks the icon up by name among the app's mipmap resources. An unknown name yields id 0
        // from getIdentifier.
        int id = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }
    
    /**
     * Answers through a device event named onGetMapCenterResult rather than a return value,
     * reading the circle's camera-tracked center.
     */
    private void getMapCenter() {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putDouble("latitude", circle.getCenter().latitude);
        resultMap.putDouble("longitude", circle.getCenter().longitude);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onGetMapCenterResult", resultMap);
    }

    private void setRadius(int value) {
        circle.setRadius(value);
        // After resizing, the camera reframes a box around the current center that fits the new
        // radius.
        setBounds(value, circle.getCenter());
    }
    
    private void setBounds(int radius, LatLng target) {
        // Offsets grow linearly with the radius. For example, radius 500 gives 0.004495 in
        // latitude and 0.005705 in longitude on each side of target.
        double lat = radius * 0.000008990;
        double lng = radius * 0.000011410;
        LatLng northeast = new LatLng(target.latitude + lat, target.longitude + lng);
        LatLng southwest = new LatLng(target.latitude - lat, target.longitude - lng);
        LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
        // Pads the box by 10 and animates over 500 ms.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), 500, null);
    }

    private void setArea(ReadableMap area) {
        int radius = area.getInt("radius");
        // Fallback used only when no usable center is passed and the map has no location fix.
        LatLng target = new LatLng(39.915, 116.404);
        String startIconName = area.getString("startIconName");
        String centerIconName = area.getString("centerIconName");
        ReadableMap centerMap = area.hasKey("center") ? area.getMap("center") : null;
        // A center counts only if it has both latitude and longitude; otherwise the device
        // location is tried.
        if (centerMap != null && centerMap.hasKey("latitude") && centerMap.hasKey("longitude")) {
            target = new LatLng(area.getMap("center").getDouble("latitude"), area.getMap("center").getDouble("longitude"));
        } else {
            Location myLoc = map.getMyLocation();
            if (myLoc != null) target = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
        }

        // A later call replaces the area drawn before.
        if (circle != null) {
            circle.remove();
            startMarker.remove();
            centerMarker.remove();
        }
        // Colors are ARGB: a translucent red fill and a semi-opaque blue outline, 2 wide.
        CircleOptions circleOpt = new CircleOptions().radius(radius).center(target).fillColor(0x33FF0000).strokeColor(0x800000FF).strokeWidth(2);
        circle = map.addCircle(circleOpt);

        MarkerOptions startMarkerOpt = new MarkerOptions().icon(getIconBitmap(startIconName)).position(target);
        startMarker = map.addMarker(startMarkerOpt);

        MarkerOptions centerMarkerOpt = new MarkerOptions().icon(getIconBitmap(centerIconName)).position(target);
        centerMarker = map.addMarker(centerMarkerOpt);

        // Centers at zoom 17 over 300 ms and reports the new camera state through the parent.
        CameraPosition cp = new CameraPosition.Builder().target(target).zoom(17).build();
        setMapStatus(cp, 300);
        sendMapStatusChangeEvent(cp);
    }
}
