/*
 * Supplies the seven Baidu map view managers, the panorama view included, and no native modules; a
 * new instance of each is built on every call.
 */
package com.dorrobex.A6998062031150.map.bmap;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BMapViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // StartTest expects the registered names in this same order, from BMapView through
        // BPanoramaView, because it compares them as a list.
        return Arrays.<ViewManager>asList(
                new BMapViewManager(),
                new BMapMonitorViewManager(),
                new BMapTrackViewManager(),
                new BMapHistoryViewManager(),
                new BMapMessageViewManager(),
                new BMapAreaViewManager(),
                new BPanoramaViewManager());
    }
}
