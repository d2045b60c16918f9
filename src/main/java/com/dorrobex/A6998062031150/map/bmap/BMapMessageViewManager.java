/*
 * Shows message markers on a React Native map view. JavaScript sends addMessage with a position
 * and an icon name; the manager adds a marker there, recenters the map on it at close zoom, and
 * reports the requested map status back.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class BMapMessageViewManager extends BMapViewManager {

    /**
     * Command id registered under "addMessage" in getCommandsMap and dispatched in receiveCommand.
     */
    private static final int addMessage = 40;

    @Override
    public String getName() { return "BMapMessageView"; }

    @Override
    protected void init() {
        super.init();
        super.hide();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("addMessage", addMessage);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        // Every id goes to the base first. Only addMessage is handled here, with its payload in
        // args index 0.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case addMessage:
                addMessage(args.getMap(0));
                break;
        }
    }

    /**
     * Resolves a mipmap resource by name in the app's own package and wraps its bitmap as a marker
     * icon.
     */
    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void addMessage(ReadableMap params) {
        String id = params.getString("id");
        String iconName = params.getString("iconName");
        LatLng position = new LatLng(params.getDouble("latitude"), params.getDouble("longitude"));
        MarkerOptions options = new MarkerOptions()
                .icon(getIconBitmap(iconName))
                .position(position);
        // The returned overlay is not kept, so nothing here can later move or remove the marker.
        map.addOverlay(options);
        MapStatus mapStatus = new MapStatus.Builder()
                .target(position)
                .zoom(21)
                .build();
        setMapStatus(mapStatus, 300);
        // Reports the same status that was just requested, zoom 21 at the marker.
        sendMapStatusChangeEvent(mapStatus);
    }

}
