/*
 * Turns SMSSDK verification calls into React Native methods that JavaScript can call. Each method
 * reads its strings from the params map and builds a handler that acts on just one SMSSDK event
 * type. It registers that handler and only then starts the SDK request. Failure values differ
 * between methods, so JavaScript must check each method on its own terms.
 */
package com.dorrobex.A6998062031150.sms;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * React Native module that exposes SMSSDK to JavaScript as SMSManager. Each method registers a
 * one-shot handler and answers through the callback. An error string comes first, or null comes
 * first on success. A handler passes over the events of other requests.
 */
public class SMSManager extends ReactContextBaseJavaModule {
    public SMSManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact name, so renaming it breaks the calls made
        // from JavaScript.
        return "SMSManager";
    }

    @ReactMethod
    public void getVerificationCode(ReadableMap params, final Callback callback) {
        String zone = params.getString("zone");
        String phoneNumber = params.getString("phoneNumber");
        // The handler unregisters after the first EVENT_GET_VERIFICATION_CODE event it sees.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    return;
                }
                // Failure is detected only by data being a Throwable, and the result argument is
                // never read.
                if (data instanceof Throwable) {
                    // Failure here is the single string "00", not the "-1" the other two methods
                    // send.
                    callback.invoke("00");
                }else{
                    // The cast makes Java pass one null argument; a bare null would be taken as a
                    // null varargs array.
                    callback.invoke((Object) null);
                }
                // Removing the handler after the first answer stops it from invoking the callback
                // again, which React Native does not allow.
                SMSSDK.unregisterEventHandler(this);
            }
        };
        //监听只用一次，回调后即反注册
        SMSSDK.registerEventHandler(eventHandler);
        // The request is sent only after the handler is registered, so no result event can arrive
        // with nothing listening.
        SMSSDK.getVerificationCode(zone, phoneNumber);
    }

    @ReactMethod
    public void commitVerificationCode(ReadableMap params, final Callback callback) {
        String code = params.getString("code");
        String zone = params.getString("zone");
        String phoneNumber = params.getString("phoneNumber");
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    return;
                }
                if (data instanceof Throwable) {
                    callback.invoke("-1");
                }else{
                    // Success sends two arguments, null and "ok", whereas getVerificationCode
                    // sends only null.
                    callback.invoke(null,"ok");
                }
                SMSSDK.unregisterEventHandler(this);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        SMSSDK.submitVerificationCode(zone, phoneNumber, code);
    }

    @ReactMethod
    public void getCountryZone(final Callback callback) {
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    return;
                }
                if (data instanceof Throwable) {
                    // Failure sends two arguments here, "-1" then "err".
                    callback.invoke("-1","err");
                }else{
                    WritableArray wa = Arguments.createArray();
                    // The success data is read as a list of string maps, and only each map's
                    // "zone" value is passed on.
                    ArrayList<HashMap<String,String>> items = (ArrayList<HashMap<String,String>>)data;
                    for (HashMap<String,String> hm:items) {
                        WritableMap params = Arguments.createMap();
                        params.putString("zone",hm.get("zone"));
                        wa.pushMap(params);
                    }
                    // For two supported countries, JavaScript gets null and an array of two maps,
                    // each holding just a zone key.
                    callback.invoke(null,wa);
                }
                SMSSDK.unregisterEventHandler(this);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        SMSSDK.getSupportedCountries();
    }
}
