/*
 * Exposes a Baidu MapView to React Native as the native component BMapView and drives it through
 * numbered commands and a single onEvent channel. createViewInstance builds the view and keeps it
 * in instance fields together with its map, context and event emitter. It then wires click,
 * long-press and load listeners and starts a location client that feeds fixes into the map's
 * location layer. getCommandsMap hands JavaScript the command ids, and receiveCommand dispatches
 * them to helper methods that act on the stored fields rather than on the root view passed in, so
 * the most recently created view is the one controlled. close tears all of it down.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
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

public class BMapViewManager extends ViewGroupManager<MapView> {

    /**
     * Every createViewInstance overwrites these fields, so they refer to the newest view; close
     * sets all of them except context back to null.
     */
    protected ThemedReactContext context;
    protected MapView view;
    protected BaiduMap map;
    protected RCTEventEmitter eventEmitter;
    protected LocationClient locationClient;

    @Override
    public String getName() {
        // Name under which JavaScript looks up this native component.
        return "BMapView";
    }

    @Override
    protected MapView createViewInstance(ThemedReactContext reactContext) {
        context = reactContext;
        // Fetched once per view and used by sendEvent for every outgoing event.
        eventEmitter = context.getJSModule(RCTEventEmitter.class);
        view = new MapView(reactContext);
        view.showZoomControls(false);
        map = view.getMap();

        // The location layer starts drawn; showUserLocation can switch it off later without
        // stopping the location client.
        map.setMyLocationEnabled(true);
        // init registers listeners on the map, so map must be assigned first, and initLocation
        // needs context for its client.
        init();
        initLocation();
        return view;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Each key is the name JavaScript uses to send a command; each value is the id matched by
        // the switch in receiveCommand, taken from the constants below.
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
        // Arguments are read by position at index 0; for example setZoomLevel arrives as [15], is
        // read as an int and is widened to the float parameter. Unknown ids reach default and are
        // ignored.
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
            default:
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // All events share this one direct event; sendEvent tells them apart through a type field
        // in the payload.
        return MapBuilder.<String, Object>builder()
                .put("onEvent", MapBuilder.of("registrationName", "onEvent"))
                .build();
    }

    /**
     * Ids that JavaScript sends back for each command name; each must stay distinct and agree with
     * getCommandsMap.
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

    @Override
    public void onDropViewInstance(MapView view) {
        super.onDropViewInstance(view);
        // A view unmounted without the close command is closed here while it is still the current
        // one.
        if (view == this.view) {
            close();
        }
    }

    /**
     * Click and long-press events report the map's current zoom and the touched point; the load
     * event reports zoom only.
     */
    protected void init() {
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Zoom is read from the map's status when the tap is delivered, not from the last
                // value set by a command.
                MapStatus mapStatus = map.getMapStatus();
                WritableMap data = Arguments.createMap();
                data.putDouble("zoomLevel", mapStatus.zoom);
                WritableMap param = Arguments.createMap();
                param.putDouble("latitude", latLng.latitude);
                param.putDouble("longitude", latLng.longitude);
                data.putMap("latlng", param);
                // JavaScript receives params shaped as {zoomLevel, latlng: {latitude, longitude}}.
                sendEvent("onMapClick", data);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // No event is sent for taps on points of interest.
                return false;
            }
        });
        map.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                MapStatus mapStatus = map.getMapStatus();
                WritableMap data = Arguments.createMap();
                data.putDouble("zoomLevel", mapStatus.zoom);
                WritableMap param = Arguments.createMap();
                param.putDouble("latitude", latLng.latitude);
                param.putDouble("longitude", latLng.longitude);
                data.putMap("latlng", param);
                // Same payload as a plain click, told apart only by the event type.
                sendEvent("onMapLongClick", data);
            }
        });
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatus mapStatus = map.getMapStatus();
                WritableMap data = Arguments.createMap();
                data.putDouble("zoomLevel", mapStatus.zoom);
                // Reports zoom only, since no point is touched when the map finishes loading.
                sendEvent("onMapFinishLoaded", data);
            }
        });
    }

    /**
     * Fixes are requested every 1000 ms in gcj02 coordinates, and each one is written straight
     * into the map's location layer. The client starts here whatever showUserLocation later says,
     * because that command only toggles drawing of the layer. Close stops the client, and so does
     * a newer view, whose client takes over the map field that the fixes are written to.
     */
    protected void initLocation() {
        // A client left from an earlier view is stopped before being replaced, so only one client
        // keeps delivering fixes.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(context.getApplicationContext());
        //接收异步返回的定位结果，参数是BDLocation类型参数
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .satellitesNum(bdLocation.getSatelliteNumber())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(bdLocation.getDirection())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                // Writes to whatever map the field holds when the fix arrives.
                map.setMyLocationData(locData);
            }
        });

        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        //设置定位模式，使用高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回坐标类型。
        // "gcj02"：返回国测局经纬度坐标系；
        // "bd09ll"：返回百度经纬度坐标系；
        // "bd09"：返回百度墨卡托坐标系；
        // "all"：返回所有坐标类型。
        option.setCoorType("gcj02");
        //可选，设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);
        //可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
        //可选，设置是否使用gps
        option.setOpenGps(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        //可选，设置是否需要位置语义化描述和周边POI列表
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        //可选，设置是否在stop的时候杀死定位SDK的进程
        option.setIgnoreKillProcess(false);
        //可选，设置是否需要过滤GPS仿真结果，参数为false即需要过滤
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        //启动定位SDK
        locationClient.start();
    }

    protected void setMapType(String mapType) {
        // Only "standard" and "satellite" are recognised; any other string leaves the current map
        // type unchanged.
        switch (mapType) {
            case "standard":
                map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case "satellite":
                map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            default:
                break;
        }
    }

    protected void setMapCenter(ReadableMap param) {
        // Builds a status with only the target set and animates to it over 300 ms, the same
        // duration setZoomLevel uses.
        MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(param.getDouble("latitude"), param.getDouble("longitude"))).build();
        setMapStatus(mapStatus, 300);
    }

    protected void setZoomLevel(float zoomLevel) {
        MapStatus mapStatus = new MapStatus.Builder().zoom(zoomLevel).build();
        setMapStatus(mapStatus, 300);
    }

    protected void showTraffic(boolean showTraffic) {
        map.setTrafficEnabled(showTraffic);
    }

    protected void showBuildings(boolean showBuildings) {
        map.setBuildingsEnabled(showBuildings);
    }

    protected void setNightMode(boolean nightMode) {
        // Static call on MapView, so the setting is not tied to this manager's view instance.
        MapView.setMapCustomEnable(nightMode);
    }

    protected void showUserLocation(boolean showUserLocation) {
        map.setMyLocationEnabled(showUserLocation);
    }

    protected void setUserTrackingMode(String userTrackingMode) {

    }

    protected void animateTo(ReadableMap options) {
        // Only the keys present in options are set on the builder. For example, {center:
        // {latitude: 39.9, longitude: 116.4}, duration: 500} sets only the target and animates
        // over 500 ms, while {zoomLevel: 12} moves zoom alone over the default 300 ms.
        MapStatus.Builder builder = new MapStatus.Builder();
        if (options.hasKey("zoomLevel")) {
            // zoomLevel, tilt and rotation are all read as ints.
            builder.zoom(options.getInt("zoomLevel"));
        }
        if (options.hasKey("center")) {
            ReadableMap param = options.getMap("center");
            builder.target(new LatLng(param.getDouble("latitude"), param.getDouble("longitude")));
        }
        if (options.hasKey("tilt")) {
            builder.overlook(options.getInt("tilt"));
        }
        if (options.hasKey("rotation")) {
            builder.rotate(options.getInt("rotation"));
        }
        int duration = 300;
        if (options.hasKey("duration")) {
            duration = options.getInt("duration");
        }
        MapStatus mapStatus = builder.build();
        setMapStatus(mapStatus, duration);
    }

    protected void toggleMe() {
        // Returns the last fix the location listener wrote; if none has been set, the method does
        // nothing.
        MyLocationData userLocation = map.getLocationData();
        if (userLocation != null) {
            // Centres on that fix at a fixed zoom of 18.
            MapStatus mapStatus = new MapStatus.Builder().zoom(18).target(new LatLng(userLocation.latitude, userLocation.longitude)).build();
            setMapStatus(mapStatus, 300);
        }
    }

    protected void clear() {
        if (map != null) {
            map.clear();
        }
    }

    protected void close() {
        // clear and hide run first because both check map and view, which are set to null just
        // below.
        clear();
        hide();
        map = null;
        if (view != null) {
            view.onDestroy();
        }
        view = null;
        eventEmitter = null;
        // The client is stopped only if it is running; it is then dropped either way.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        locationClient = null;
    }

    protected void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // Visibility and the view's resume are switched together, so the map becomes visible
            // and active at the same time.
            view.onResume();
        }
    }

    protected void hide() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            // Pausing alongside hiding stops the invisible map from carrying on as if it were
            // shown.
            view.onPause();
        }
    }

    protected void setMapStatus(MapStatus mapStatus, int duration) {
        // Every camera change from the commands passes through here, so all of them animate over
        // duration milliseconds rather than jump.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
        map.animateMapStatus(update, duration);
    }

    protected void sendMapStatusChangeEvent(MapStatus mapStatus) {
        WritableMap data = Arguments.createMap();
        // Payload is {zoomLevel, center: {latitude, longitude}} taken from the given status.
        data.putDouble("zoomLevel", mapStatus.zoom);
        WritableMap param = Arguments.createMap();
        param.putDouble("latitude", mapStatus.target.latitude);
        param.putDouble("longitude", mapStatus.target.longitude);
        data.putMap("center", param);
        sendEvent("onMapStatusChange", data);
    }

    protected void sendEvent(String eventName, @Nullable WritableMap detail) {
        // JavaScript's onEvent handler receives {type: eventName, params: detail}, addressed to
        // the id of the current view.
        WritableMap event = Arguments.createMap();
        event.putMap("params", detail);
        event.putString("type", eventName);
        eventEmitter.receiveEvent(view.getId(), "onEvent", event);
    }
}
