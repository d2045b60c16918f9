/*
 * Gives JavaScript one call that starts DownloadService with a URL, so the download runs in that
 * service.
 */
package com.dorrobex.A6998062031150.upgrade;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class UpgradeManager extends ReactContextBaseJavaModule {
    private Context context;
    public UpgradeManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "UpgradeManager";
    }

    @ReactMethod
    public void download(String url) {
        // The URL goes in the "url" extra, and nothing is returned to JavaScript.
        Intent i = new Intent(context.getApplicationContext(), DownloadService.class);
        i.putExtra("url",url);
        context.startService(i);
    }

}
