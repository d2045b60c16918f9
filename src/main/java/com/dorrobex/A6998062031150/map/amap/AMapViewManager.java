/*
 * Wraps an AMap MapView as a React Native view named AMapView, with commands from JavaScript and
 * map events back to it. createViewInstance builds the view, sets the UI controls and the location
 * dot, and stores the context, emitter, view, map and settings in fields. Every command and event
 * uses those fields, not the root passed to receiveCommand, so they always act on the most
 * recently created view. receiveCommand sends each integer id from getCommandsMap to a camera,
 * layer or lifecycle method. Listeners report taps, long presses and load completion through
 * sendEvent. close tears the view down and clears the fields.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class AMapViewManager extends ViewGroupManager<MapView> {

    /**
     * Set in createViewInstance. When several views are mounted, each field points at the newest
     * one.
     */
    protected ThemedReactContext context;
    protected RCTEventEmitter eventEmitter;

    protected MapView view;
    protected AMap map;
    protected UiSettings uiSettings;

    @Override
    public String getName() {
        return "AMapView";
    }

    @Override
    protected MapView createViewInstance(final ThemedReactContext reactContext) {
        context = reactContext;
        // The emitter is fetched once per created view; sendEvent pairs it with the current view's
        // id.
        eventEmitter = context.getJSModule(RCTEventEmitter.class);
        view = new MapView(reactContext);
        // The MapView lifecycle starts here; show and hide later drive onResume and onPause, and
        // close drives onDestroy.
        view.onCreate(null); // Create a MapView without Bundle data

        map = view.getMap();

        uiSettings = map.getUiSettings(); // Get the configuration properties of the Map
        uiSettings.setZoomControlsEnabled(false); // Set whether to display the default zoom control
        uiSettings.setScaleControlsEnabled(true); // Set whether to display the scaling controls
        uiSettings.setMyLocationButtonEnabled(false); // Set whether to display the my location button

        // Both calls use the map field assigned above, so they must stay after getMap.
        init();
        initLocation();
        return view;
    }

    /**
     * These ids are the values getCommandsMap gives JavaScript and receiveCommand switches on, so
     * each pair must stay in step.
     */
    private static final int setMapType = 0;
    private static final int setMapCenter = 1;
    private static final int setZoomLevel = 2;
    private static final int showTraffic = 3;
    private static final int showBuildings = 4;
    private static final int setNightMode = 5;
    private static final int showUserLocation = 6;
    private static final int setUserTrackingMode = 7;
    private static final int animateTo = 8;
    private static final int toggleMe = 9;
    private static final int close = 10;
    private static final int clear = 11;
    private static final int show = 12;
    private static final int hide = 13;

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = MapBuilder.of();
        commandsMap.put("setMapType", setMapType);
        commandsMap.put("setMapCenter", setMapCenter);
        commandsMap.put("setZoomLevel", setZoomLevel);
        commandsMap.put("showTraffic", showTraffic);
        commandsMap.put("showBuildings", showBuildings);
        commandsMap.put("setNightMode", setNightMode);
        commandsMap.put("showUserLocation", showUserLocation);
        commandsMap.put("setUserTrackingMode", setUserTrackingMode);
        commandsMap.put("animateTo", animateTo);
        commandsMap.put("toggleMe", toggleMe);
        commandsMap.put("close", close);
        commandsMap.put("clear", clear);
        commandsMap.put("show", show);
        commandsMap.put("hide", hide);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        // Ids without a case are ignored. Each handled command reads its one argument at index 0,
        // and setZoomLevel receives it through getInt, so the zoom reaches it as a whole number.
        switch (commandId) {
            case setMapType:
                setMapType(args.getString(0));
                break;

            case setMapCenter:
                setMapCenter(args.getMap(0));
                break;

            case setZoomLevel:
                setZoomLevel(args.getInt(0));
                break;

            case showTraffic:
                showTraffic(args.getBoolean(0));
                break;

            case showBuildings:
                showBuildings(args.getBoolean(0));
                break;

            case setNightMode:
                setNightMode(args.getBoolean(0));
                break;

            case showUserLocation:
                showUserLocation(args.getBoolean(0));
                break;

            case setUserTrackingMode:
                setUserTrackingMode(args.getString(0));
                break;

            case animateTo:
                animateTo(args.getMap(0));
                break;

            case toggleMe:
                toggleMe();
                break;

            case close:
                close();
                break;

            case clear:
                clear();
                break;

            case show:
                show();
                break;

            case hide:
                hide();
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // All events share the single direct event name onEvent; sendEvent puts the specific name
        // in a type field for JavaScript to tell them apart.
        return MapBuilder.<String, Object>builder()
                .put("onEvent", MapBuilder.of("registrationName", "onEvent"))
                .build();
    }

    @Override
    public void onDropViewInstance(MapView view) {
        super.onDropViewInstance(view);
        // A view unmounted without the close command is closed here while it is still the current
        // one.
        if (view == this.view) {
            close();
        }
    }

    protected void init(){
        // The camera is read inside the callback, so zoomLevel is the zoom at the moment of the
        // tap, e.g. {zoomLevel: 15, latlng: {latitude: 30.1, longitude: 120.2}}.
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The payload carries the tapped point and the camera's zoom.
                CameraPosition cameraPosition = map.getCameraPosition();
                WritableMap params = Arguments.createMap();
                params.putDouble("zoomLevel", cameraPosition.zoom);
                WritableMap latlng = Arguments.createMap();
                latlng.putDouble("latitude", latLng.latitude);
                latlng.putDouble("longitude", latLng.longitude);
                params.putMap("latlng", latlng);
                sendEvent("onMapClick", params);
            }
        });
        // Same payload shape as a tap; only the event type differs.
        map.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                CameraPosition cameraPosition = map.getCameraPosition();
                WritableMap params = Arguments.createMap();
                params.putDouble("zoomLevel", cameraPosition.zoom);
                WritableMap latlng = Arguments.createMap();
                latlng.putDouble("latitude", latLng.latitude);
                latlng.putDouble("longitude", latLng.longitude);
                params.putMap("latlng", latlng);
                sendEvent("onMapLongClick", params);
            }
        });
        // The load event carries only the zoom, as no point is involved.
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                CameraPosition cameraPosition = map.getCameraPosition();
                WritableMap params = Arguments.createMap();
                params.putDouble("zoomLevel", cameraPosition.zoom);
                sendEvent("onMapFinishLoaded", params);
            }
        });
    }

    protected void initLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6); // Set the display mode of the positioning blue dot
        map.setMyLocationStyle(myLocationStyle); // Sets the style of the positioning blue dot on the map
        // The location dot is on for every new view; showUserLocation can turn it off later.
        map.setMyLocationEnabled(true); // Sets the visibility status of the positioning blue dot on the map
    }

    protected void setMapType(String mapType){
        // Only these two names change the map; any other string leaves the current type in place.
        switch (mapType){
            case "standard":
                map.setMapType(AMap.MAP_TYPE_NORMAL);
                break;

            case "satellite":
                map.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;

            default:
                // not supported
        }
    }

    protected void setMapCenter(ReadableMap center){
        // The builder copies the current camera, so zoom, tilt and bearing are kept and only the
        // target moves, e.g. {latitude: 30, longitude: 120} pans there over 300 ms.
        CameraPosition cameraPosition = new CameraPosition.Builder(map.getCameraPosition()).target(new LatLng(center.getDouble("latitude"), center.getDouble("longitude"))).build();
        setMapStatus(cameraPosition, 300);
    }

    protected void setZoomLevel(float zoomLevel){
        // zoomTo keeps the current target, and the 300 ms matches the default used through
        // setMapStatus; the null callback means no completion notice.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        map.animateCamera(cameraUpdate,300,null);
    }

    protected void showTraffic(boolean enable){
        map.setTrafficEnabled(enable);
    }

    protected void showBuildings(boolean enable){
      map.showBuildings(enable);
    }

    protected void setNightMode(boolean enable){
        // Not supported
    }

    protected void showUserLocation(boolean enable){
        map.setMyLocationEnabled(enable);
    }

    protected void setUserTrackingMode(String userTrackingMode){
        // Not supported
    }

    protected void animateTo(ReadableMap options){
        // Only keys present in options are set on the builder; the rest keep the current camera's.
        // Zoom, tilt and rotation are read as ints, and rotation becomes the camera bearing.
        CameraPosition.Builder cameraPosition = new CameraPosition.Builder(map.getCameraPosition());
        if (options.hasKey("zoomLevel")) {
            cameraPosition.zoom(options.getInt("zoomLevel"));
        }
        if (options.hasKey("center")){
            ReadableMap center = options.getMap("center");
            cameraPosition.target(new LatLng(center.getDouble("latitude"), center.getDouble("longitude")));
        }
        if (options.hasKey("tilt")) {
            cameraPosition.tilt(options.getInt("tilt"));
        }
        if (options.hasKey("rotation")) {
            cameraPosition.bearing(options.getInt("rotation"));
        }
        // Without a duration the move takes 300 ms; e.g. {zoomLevel: 15, duration: 1000} keeps
        // center, tilt and bearing and zooms to 15 over one second.
        int duration = 300;
        if (options.hasKey("duration")) {
            duration = options.getInt("duration");
        }
        setMapStatus(cameraPosition.build(), duration);
    }

    protected void toggleMe(){
        // getMyLocation returns null before a fix, and then nothing moves. A fresh builder is
        // used, so tilt and bearing are not copied from the current camera and zoom is fixed at
        // 18.
        Location locationData = map.getMyLocation();
        if(locationData!=null){
            CameraPosition cameraPosition = new CameraPosition.Builder().zoom(18).target(new LatLng(locationData.getLatitude(), locationData.getLongitude())).build();
            setMapStatus(cameraPosition, 300);
        }
    }

    protected void clear(){
        // map is null after close, so a later clear does nothing.
        if(map!=null){
            map.clear();
        }
    }

    protected void close() {
        // clear and hide run first because both need map and view still set; once the fields are
        // nulled, later show, hide and clear do nothing.
        clear();
        hide();

        map = null;
        if(view!=null){
            view.onDestroy();
        }
        view = null;
        eventEmitter = null;
    }

    protected void show() {
        if (view != null) {
            // Visibility and the MapView's resume and pause change together, so a hidden map also
            // stops rendering.
            view.setVisibility(View.VISIBLE);
            view.onResume();
        }
    }

    protected void hide() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.onPause();
        }
    }

    // Initialize current map status
    protected void setMapStatus(CameraPosition cameraPosition, int duration) {
        // Every camera move except setZoomLevel goes through here with an explicit duration in
        // milliseconds.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate, duration, null);
    }

    // Send event to front when map status is changed
    protected void sendMapStatusChangeEvent(CameraPosition cameraPosition) {
        // Payload is {zoomLevel, center: {latitude, longitude}}; the point key is center here, not
        // latlng as in the tap events.
        WritableMap params = Arguments.createMap();
        params.putDouble("zoomLevel", cameraPosition.zoom);
        WritableMap center = Arguments.createMap();
        center.putDouble("latitude", cameraPosition.target.latitude);
        center.putDouble("longitude", cameraPosition.target.longitude);
        params.putMap("center", center);
        sendEvent("onMapStatusChange", params);
    }

    protected void sendEvent(String eventName, @Nullable WritableMap params) {
        // JavaScript receives {type, params}. It needs view and eventEmitter, so it only works
        // before close nulls them.
        WritableMap event = Arguments.createMap();
        event.putMap("params", params);
        event.putString("type", eventName);
        eventEmitter.receiveEvent(view.getId(), "onEvent", event);
    }

}
