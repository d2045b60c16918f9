/*
 * A native module exposed to JavaScript as "YUManager". Its constants report the device locale's
 * country code under "language". whiteListMatters asks IntentWrapper to show background
 * notification settings guidance for the current activity.
 */
package com.dorrobex.A6998062031150;

import com.dorrobex.A6998062031150.protect.IntentWrapper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class YUManager extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public YUManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "YUManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // getCountry returns a country code such as "CN", not a language. It is empty when the
        // locale has no country.
        String language = reactContext.getResources().getConfiguration().locale.getCountry();
        constants.put("language", language);
        return constants;
    }

    @ReactMethod
    public void whiteListMatters() {
        // getCurrentActivity is null when no activity is attached.
        IntentWrapper.whiteListMatters(getCurrentActivity(), "后台通知推送设置");
    }
}
