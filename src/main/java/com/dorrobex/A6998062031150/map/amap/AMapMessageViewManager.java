/*
 * Places one marker from a named mipmap icon at a given coordinate, then centres the camera on it
 * at zoom 19 and reports that camera state through sendMapStatusChangeEvent. The "addMessage"
 * command is added to the parent's command map. receiveCommand always lets the parent handle a
 * command first and then dispatches this id.
 */
package com.dorrobex.A6998062031150.map.amap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class AMapMessageViewManager extends AMapViewManager {
    /**
     * If the parent registered id 40 too, both would act on it, because receiveCommand always
     * calls super first.
     */
    private final static int addMessage = 40;

    @Override
    public String getName() {
        return "AMapMessageView";
    }

    @Override
    protected void init() {
        super.init();
        super.hide();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Adds to the parent's map rather than replacing it, so the parent's commands stay
        // reachable.
        Map<String, Integer> commandsMap = super.getCommandsMap();
        commandsMap.put("addMessage", addMessage);
        return commandsMap;
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case addMessage:
                addMessage(args.getMap(0));
                break;
            default:
                break;
        }
    }

    /**
     * getIdentifier searches the app's own mipmap resources by bare name and returns 0 when
     * nothing matches.
     */
    private BitmapDescriptor getIconBitmap(String iconName) {
        Resources res = this.context.getResources();
        int drawableId = res.getIdentifier(iconName, "mipmap", this.context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Expects the keys iconName, latitude and longitude. Each call adds a new marker, and earlier
     * ones are not removed here.
     */
    private void addMessage(ReadableMap m) {
        m.getString("id");
        String iconName = m.getString("iconName");
        LatLng coordinate = new LatLng(m.getDouble("latitude"), m.getDouble("longitude"));
        MarkerOptions markerOptions = new MarkerOptions()
            .icon(this.getIconBitmap(iconName))
            .position(coordinate);
        this.map.addMarker(markerOptions);

        CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(coordinate)
            .zoom(19)
            .build();
        this.setMapStatus(cameraPosition, 300);
        this.sendMapStatusChangeEvent(cameraPosition);
    }
}
