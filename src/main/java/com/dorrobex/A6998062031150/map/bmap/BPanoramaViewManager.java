/*
 * Exposes a Baidu PanoramaView to React Native as the native component BPanoramaView, controlled
 * through numbered commands. createViewInstance builds the view and keeps it along with its
 * context and event emitter. It hides the view at once through init, so JavaScript must send show
 * before anything appears. receiveCommand dispatches ids to helpers that act on the stored view
 * rather than on the root passed in. close destroys the view and clears the field, after which
 * every command returns early.
 */
package com.dorrobex.A6998062031150.map.bmap;

import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class BPanoramaViewManager extends ViewGroupManager<PanoramaView> {

    private ThemedReactContext context;
    /**
     * Replaced by each new view instance, so commands always act on the newest one.
     */
    private PanoramaView view;
    protected RCTEventEmitter eventEmitter;

    @Override
    public String getName() {
        return "BPanoramaView";
    }

    @Override
    protected PanoramaView createViewInstance(ThemedReactContext reactContext) {
        context = reactContext;
        eventEmitter = context.getJSModule(RCTEventEmitter.class);
        view = new PanoramaView(reactContext);
        view.setShowTopoLink(false);
        view.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        init();
        return view;
    }

    private void init(){
        hide();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the names JavaScript sends; values must match the ids in the constants below.
        Map<String, Integer> commandsMap = MapBuilder.of();
        commandsMap.put("close", close);
        commandsMap.put("setWithPid", setWithPid);
        commandsMap.put("setWithLatLng", setWithLatLng);
        commandsMap.put("setWith", setWith);
        commandsMap.put("setPitch", setPitch);
        commandsMap.put("setHeading", setHeading);
        commandsMap.put("enableFastMoving", enableFastMoving);
        commandsMap.put("show", show);
        commandsMap.put("hide", hide);
        return commandsMap;
    }

    @Override
    public void receiveCommand(PanoramaView root, int commandId, @Nullable ReadableArray args) {
        // After close there is no view to act on.
        if (view == null) {
            return;
        }
        switch (commandId) {
            case close:
                close();
                break;
            case setWithPid:
                setWithPid(args.getString(0));
                break;
            case setWithLatLng:
                // JS passes latitude first and longitude second.
                setWithLatLng(args.getDouble(0), args.getDouble(1));
                break;
            case setWith:
                // The third argument is the heading, read as an int and widened to float.
                setWith(args.getDouble(0), args.getDouble(1),args.getInt(2));
                break;
            case setPitch:
                // Pitch and heading both arrive as ints and are widened to the float parameters.
                setPitch(args.getInt(0));
                break;
            case setHeading:
                setHeading(args.getInt(0));
                break;
            case enableFastMoving:
                enableFastMoving(args.getBoolean(0));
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

    /**
     * Ids 90 to 98 do not overlap the map manager's ids 0 to 13.
     */
    private static final int close = 90;
    private static final int setWithPid = 91;
    private static final int setWithLatLng = 92;
    private static final int setWith = 93;
    private static final int setPitch = 94;
    private static final int setHeading = 95;
    private static final int enableFastMoving = 96;
    private static final int show = 97;
    private static final int hide = 98;

    /**
     * Releases the panorama and drops references. Afterwards commands do nothing.
     */
    private void close(){
        // A second close finds view already null and does nothing.
        if (view != null){
            view.onDestroy();
            view = null;
            // The emitter is dropped together with the view, since sendEvent needs both.
            eventEmitter = null;
        }
    }

    protected void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.onResume();
        }
    }

    protected void hide() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            // Pausing together with hiding keeps the hidden panorama inactive until show resumes
            // it.
            view.onPause();
        }
    }

    private void enableFastMoving(boolean isOpen){
        view.enableFastMove(isOpen);
    }

    private void setHeading(float heading){
        view.setPanoramaHeading(heading);
    }

    private void setPitch(float pitch){
        view.setPanoramaPitch(pitch);
    }

    private void setWith(double latitude, double longitude, float heading){
        // The coordinates are passed longitude first, the reverse of the order JavaScript sends;
        // heading is applied after the position.
        view.setPanorama(longitude, latitude, 1);
        view.setPanoramaHeading(heading);
    }

    private void setWithLatLng(double latitude, double longitude){
        // Same longitude-first order as setWith, without changing the heading.
        view.setPanorama(longitude,latitude,1);
    }
    private void setWithPid(String pid){
        // Selects the panorama by its id instead of by coordinates.
        view.setPanorama(pid);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers one direct event named onEvent, the same as the map manager.
        return MapBuilder.<String, Object>builder()
                .put("onEvent", MapBuilder.of("registrationName", "onEvent"))
                .build();
    }

    protected void sendEvent(String eventName, @Nullable WritableMap detail) {
        WritableMap event = Arguments.createMap();
        // Wraps detail under params with a type field, giving JavaScript {type, params} for the
        // current view's id.
        event.putMap("params", detail);
        event.putString("type", eventName);
        eventEmitter.receiveEvent(view.getId(), "onEvent", event);
    }
}
