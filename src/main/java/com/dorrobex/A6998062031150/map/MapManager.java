/*
 * A JavaScript module "MapManager" built on Baidu map services. hasPanorama converts the given
 * point from COMMON coordinates into Baidu coordinates, queries panorama data and resolves the
 * promise with {has}. getAddress returns nothing directly. It starts a reverse geocode, and the
 * GeoCoder later calls onGetReverseGeoCodeResult, which emits an "onGetAddressResult" device
 * event. JavaScript must listen for that event to get the address. The converter, geocoder and
 * panorama request are created once and shared by all calls.
 */
package com.dorrobex.A6998062031150.map;

import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.drew.lang.annotations.Nullable;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MapManager extends ReactContextBaseJavaModule implements OnGetGeoCoderResultListener {
    protected ReactApplicationContext context;
    private CoordinateConverter converter;
    private GeoCoder geoCoder;
    private PanoramaRequest panoramaRequest;

    public MapManager(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);

        geoCoder = GeoCoder.newInstance();
        panoramaRequest =  PanoramaRequest.getInstance(context);
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public String getName() {
        return "MapManager";
    }

    @ReactMethod
    public final void hasPanorama(ReadableMap json, Promise promise) {
        try {
            // coord stores the input on the shared converter, and convert reads it, so the two
            // calls must stay together in this order.
            converter.coord(new LatLng(json.getDouble("lat"), json.getDouble("lng")));
            LatLng latLng = converter.convert();
            // Longitude is passed first, then latitude.
            BaiduPanoData baiduPanoData = panoramaRequest.getPanoramaInfoByLatLon(latLng.longitude, latLng.latitude);
            WritableMap result = Arguments.createMap();
            result.putBoolean("has", baiduPanoData.hasStreetPano());
            promise.resolve(result);
        } catch (Exception e) {
            // Any exception rejects the promise with code "-1" and the exception's message. This
            // includes a missing lat or lng key and a panorama lookup that returns null.
            promise.reject("-1", e.getMessage());
        }
    }

    @ReactMethod
    public final void getAddress(ReadableMap json) {
        // Each call fires a separate request. The events carry no request id, so concurrent calls
        // cannot be matched to their results.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(json.getDouble("lat"), json.getDouble("lng"))));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result emits no event, so JavaScript receives nothing for that request.
        if (result != null) {
            WritableMap params = Arguments.createMap();
            params.putString("address", result.getAddress());
            params.putString("businessCircle", result.getBusinessCircle());
            params.putString("sematicDescription", result.getSematicDescription());
            // The city code is an int sent as text, for example 131 becomes "131".
            params.putString("cityCode", String.valueOf(result.getCityCode()));
            sendEvent("onGetAddressResult", params);
        }
    }

    /**
     * Emits through RCTDeviceEventEmitter on the module's React context. params may be null.
     */
    protected void sendEvent(String eventName, @Nullable WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
