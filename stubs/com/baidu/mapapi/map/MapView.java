// Stand-in for the Baidu map SDK's MapView (a renderer): a view holding a BaiduMap model, no drawing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static boolean customStyle; // night mode style, set app-wide
    private final BaiduMap map = new BaiduMap();
    private boolean paused, destroyed;

    public MapView(Context context) { super(context); }

    public BaiduMap getMap() { return map; }

    public void showZoomControls(boolean show) { }

    public static void setMapCustomEnable(boolean enable) { customStyle = enable; }

    public static boolean isMapCustomEnable() { return customStyle; }

    public void onResume() { paused = false; }

    public void onPause() { paused = true; }

    public void onDestroy() {
        destroyed = true;
        map.destroyed = true;
    }

    public boolean isPaused() { return paused; }

    public boolean isDestroyed() { return destroyed; }
}
