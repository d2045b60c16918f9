/*
 * Extends the Baidu map view manager into BMapAreaView, which shows a circular area around a point
 * with a start marker and a center marker. setArea creates the circle and both markers at one
 * coordinate and moves the camera there. A draw-frame callback then keeps the circle and the
 * center marker on the map's target while the user pans, and the start marker stays at the first
 * point. setRadius resizes the circle and refits the camera. getMapCenter reports the circle's
 * center as a device event. Its three command ids are added to the parent's command map and
 * handled after the parent's own dispatch.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

import javax.annotation.Nullable;
import javax.microedition.khronos.opengles.GL10;

public class BMapAreaViewManager extends BMapViewManager {

    /**
     * All three are created together by setArea and nulled together by close, so they are null
     * before the first setArea.
     */
    private Circle circle;
    private Marker startMarker;
    private Marker centerMarker;

    @Override
    public String getName() {
        return "BMapAreaView";
    }

    @Override
    protected void init(){
        super.init();
        // The parent's hide is called right after its init, before any command arrives.
        super.hide();
        map.setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback(){
            @Override
            public void onMapDrawFrame(GL10 gl10, MapStatus mapStatus) {}
            @Override
            public void onMapDrawFrame(MapStatus mapStatus) {
                // Before setArea or after close these are null, so frames then change nothing.
                if(circle!=null && centerMarker!=null){
                    circle.setCenter(mapStatus.target);
                    centerMarker.setPosition(mapStatus.target);
                }
            }
        });
    }

    /**
     * Added to the parent's map in getCommandsMap.
     */
    private static final int setArea = 50;
    private static final int setRadius = 51;
    private static final int getMapCenter = 52;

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
        // The parent handles every id first; the switch below acts only on these three.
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
        // Release object
        centerMarker = null;
        startMarker = null;
        circle = null;
        // The fields are nulled before the parent close, so a frame drawn during teardown finds
        // circle null.
        super.close();
    }

    private BitmapDescriptor getIconBitmap(String iconName){
        Resources res = context.getResources();
        // The icon is looked up by name among the app package's mipmap resources.
        int drawable = res.getIdentifier(iconName , "mipmap", context.getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(res, drawable);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    private void getMapCenter(){
        WritableMap params = Arguments.createMap();
        // The circle's center tracks the map target through the draw callback, so this reports
        // where the user has panned. It is emitted as a global device event, not through onEvent.
        params.putDouble("latitude", circle.getCenter().latitude);
        params.putDouble("longitude", circle.getCenter().longitude);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onGetMapCenterResult", params);
    }

    private void setRadius(int radius){
        // Update circle
        circle.setRadius(radius);

        // Update map bounds
        setBounds(radius, circle.getCenter());
    }

    private void setBounds(int radius, LatLng center){
        // For radius 1000 the bounds are 0.00899 and 0.01141. Around center (39.915, 116.404) that
        // gives corners (39.92399, 116.41541) and (39.90601, 116.39259).
        final double latBound = radius * 0.00000899;
        final double lngBound = radius * 0.00001141;

        LatLng northeast = new LatLng(center.latitude + latBound,
                center.longitude + lngBound);
        LatLng southwest = new LatLng(center.latitude - latBound,
                center.longitude - lngBound);

        // Set bounds
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(northeast)
                .include(southwest)
                .build();

        // Refresh
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds), 500);
    }

    private void setArea(ReadableMap options){

        int radius = options.getInt("radius");

        // Default location : Tian'anmen Square
        LatLng coordinate = new LatLng(39.915, 116.404);

        // Get parameters
        String startIconName = options.getString("startIconName");
        String centerIconName = options.getString("centerIconName");

        // Get map center
        ReadableMap center = options.hasKey("center") ? options.getMap("center") : null;
        // A given center is used only when both keys are present; otherwise the last location data
        // is used, and the default stays when none exists.
        if(center != null && center.hasKey("latitude") && center.hasKey("longitude")) {
            coordinate = new LatLng(options.getMap("center").getDouble("latitude"), options.getMap("center").getDouble("longitude"));
        }else{
            MyLocationData locData = this.map.getLocationData();
            if(locData!=null){
                coordinate = new LatLng(locData.latitude,locData.longitude);
            }
        }

        // Create circle
        CircleOptions circleOptions = new CircleOptions().radius(radius).
                center(coordinate).fillColor(0x33FF0000).stroke(new Stroke(2, 0x800000FF));
        // A later call replaces the area drawn before.
        if (circle != null) {
            circle.remove();
            // The markers are always created together with the circle, so a non-null circle means
            // both markers exist.
            startMarker.remove();
            centerMarker.remove();
        }
        circle = (Circle) map.addOverlay(circleOptions);

        // Add start icon at start point
        MarkerOptions startMarkerOptions = new MarkerOptions().icon(getIconBitmap(startIconName)).position(coordinate);
        this.startMarker = (Marker) this.map.addOverlay(startMarkerOptions);

        // Add icon at center
        MarkerOptions centerMarkerOptions = new MarkerOptions().icon(getIconBitmap(centerIconName)).position(coordinate);
        this.centerMarker = (Marker) this.map.addOverlay(centerMarkerOptions);

        // Move to center
        MapStatus mapStatus = new MapStatus.Builder().target(coordinate).zoom(16f).build();
        // The status event is sent at once with the target status, not when the 300 ms animation
        // ends.
        setMapStatus(mapStatus, 300);
        sendMapStatusChangeEvent(mapStatus);
    }

}
