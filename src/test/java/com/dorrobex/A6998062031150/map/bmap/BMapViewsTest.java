/*
 * Tests the base map, monitor, track, message, area and panorama views, and holds the static
 * helpers that the history test imports. Each test creates a view by name through host, reaches
 * its map, sends commands with send, then checks map state, marker state and the events recorded
 * for the view tag. Location fixes and the load event are delivered by idling the main looper.
 * Marker slides run on a view's worker thread, so tests poll for them with await.
 */
package com.dorrobex.A6998062031150.map.bmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dorrobex.A6998062031150.AppTestCase;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public class BMapViewsTest extends AppTestCase {
    static final String ICON = "ic_launcher";

    void send(int tag, String command, Object... args) {
        host.dispatchViewManagerCommand(tag, command, JavaOnlyArray.of(args));
    }

    BaiduMap map(int tag) {
        return ((MapView) host.getView(tag)).getMap();
    }

    /**
     * Builds the latitude/longitude map shape that commands and areas take.
     */
    static JavaOnlyMap at(double lat, double lng) {
        return JavaOnlyMap.of("latitude", lat, "longitude", lng);
    }

    /**
     * The tolerance applies to each axis separately.
     */
    static void assertAt(double lat, double lng, LatLng p, double within) {
        assertEquals(lat, p.latitude, within);
        assertEquals(lng, p.longitude, within);
    }

    /**
     * The camera target must match within 1e-9 degrees and the zoom within 1e-3.
     */
    static void assertStatus(BaiduMap map, double lat, double lng, float zoom) {
        assertAt(lat, lng, map.getMapStatus().target, 1e-9);
        assertEquals(zoom, map.getMapStatus().zoom, 1e-3);
    }

    /**
     * Checks an event's zoomLevel and the coordinates nested under key, such as "center" or
     * "latlng".
     */
    static void assertEvent(ReadableMap params, String key, double lat, double lng, double zoom) {
        assertEquals(zoom, params.getDouble("zoomLevel"), 1e-3);
        assertEquals(lat, params.getMap(key).getDouble("latitude"), 1e-9);
        assertEquals(lng, params.getMap(key).getDouble("longitude"), 1e-9);
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Advances the main looper's clock by a second before the fix is stamped, so the fix
        // carries wall and elapsed-realtime times from after that advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the listeners posted to the main looper, so the map holds the fix when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls for up to 10 s for a view's worker thread. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // The check runs before the first sleep, so a condition already true returns at once.
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static JavaOnlyMap device(int id, String title, double lat, double lng) {
        return JavaOnlyMap.of("id", id, "title", title, "iconName", ICON, "latitude", lat, "longitude", lng);
    }

    static Marker markerAt(BaiduMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // Exact LatLng equality, so callers must pass the very coordinates that were sent.
            if (m.getPosition().equals(new LatLng(lat, lng))) return m;
        }
        throw new AssertionError("no marker at " + lat + ", " + lng);
    }

    // Each command changes the map's state.
    @Test
    public void baseMapCommandsChangeTheMap() {
        int tag = host.createView("BMapView");
        MapView view = (MapView) host.getView(tag);
        BaiduMap map = view.getMap();
        send(tag, "setMapType", "satellite");
        send(tag, "setMapCenter", at(31.2, 121.5));
        send(tag, "setZoomLevel", 15);
        send(tag, "showTraffic", true);
        send(tag, "showBuildings", false);
        send(tag, "setNightMode", true);
        send(tag, "showUserLocation", false);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertStatus(map, 31.2, 121.5, 15);
        assertTrue(map.isTrafficEnabled());
        assertFalse(map.isBuildingsEnabled());
        // Night mode is read from MapView's static custom-style flag, not from this map.
        assertTrue(MapView.isMapCustomEnable());
        assertFalse(map.isMyLocationEnabled());
        send(tag, "setNightMode", false);
        assertFalse(MapView.isMapCustomEnable());

        send(tag, "animateTo", JavaOnlyMap.of("zoomLevel", 10));
        // animateTo with only a zoom keeps the current centre.
        assertStatus(map, 31.2, 121.5, 10);
        send(tag, "animateTo", JavaOnlyMap.of("center", at(30.0, 120.0), "tilt", 30, "rotation", 90, "duration", 0));
        assertStatus(map, 30.0, 120.0, 10);
        assertEquals(30, map.getMapStatus().overlook, 0);
        assertEquals(90, map.getMapStatus().rotate, 0);

        send(tag, "hide");
        assertEquals(View.INVISIBLE, view.getVisibility());
        // hide both hides and pauses the view; show reverses both.
        assertTrue(view.isPaused());
        send(tag, "show");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(view.isPaused());
    }

    // Fixes reach the map, toggleMe goes to the last fix, taps and loading reach JS, close stops the client.
    @Test
    public void baseMapFollowsFixesReportsTapsAndCloses() {
        int tag = host.createView("BMapView");
        MapView view = (MapView) host.getView(tag);
        BaiduMap map = view.getMap();
        // Idling lets the load callback post its event; a fresh map loads at zoom 12.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, viewEvents(tag, "onMapFinishLoaded").get(0).getDouble("zoomLevel"), 1e-3);

        fix(31.2, 121.5);
        assertEquals(31.2, map.getLocationData().latitude, 1e-9);
        assertEquals(121.5, map.getLocationData().longitude, 1e-9);
        send(tag, "toggleMe");
        // toggleMe centres on the last fix at zoom 18.
        assertStatus(map, 31.2, 121.5, 18);

        map.performClick(new LatLng(31.3, 121.6));
        // Tap events carry the zoom the map has at that moment, 18 after toggleMe.
        assertEvent(viewEvents(tag, "onMapClick").get(0), "latlng", 31.3, 121.6, 18);
        map.performLongClick(new LatLng(31.3, 121.6));
        assertEvent(viewEvents(tag, "onMapLongClick").get(0), "latlng", 31.3, 121.6, 18);

        send(tag, "close");
        assertTrue(view.isDestroyed());
        assertEquals(View.INVISIBLE, view.getVisibility());
        fix(32.0, 122.0); // a running client would write into the dropped map and throw
        // The map's location data still holds the fix from before close.
        assertEquals(31.2, map.getLocationData().latitude, 1e-9);
    }

    // A newer view's client replaces the earlier one; an unmounted view is closed.
    @Test
    public void aNewerViewStopsTheEarlierClientAndUnmountingCloses() {
        // The first view is never closed; the fix after closing the second proves that its client
        // no longer runs.
        host.createView("BMapView");
        int tag = host.createView("BMapView");
        shadowOf(Looper.getMainLooper()).idle();
        send(tag, "close");
        fix(31.2, 121.5); // a running earlier client would write into the closed map and throw
        tag = host.createView("BMapView");
        host.dropView(tag);
        // The dropped view can still be fetched by tag and reports itself destroyed.
        assertTrue(((MapView) host.getView(tag)).isDestroyed());
    }

    // Two labelled markers, fit, select, tap, and a later call without one removes it.
    @Test
    public void monitorShowsSelectsAndRemovesDevices() {
        int tag = host.createView("BMapMonitorView");
        BaiduMap map = map(tag);
        send(tag, "addOrUpdateDevices", JavaOnlyArray.of(device(1, "Car A", 30.0, 120.0), device(2, "Car B", 30.01, 120.01)));
        assertEquals(2, map.getMarkers().size());
        Marker a = markerAt(map, 30.0, 120.0);
        Marker b = markerAt(map, 30.01, 120.01);
        // A labelled marker icon is expected to be wider than it is tall.
        assertTrue(a.getIcon().getBitmap().getWidth() > a.getIcon().getBitmap().getHeight());

        send(tag, "toggleDevices");
        assertTrue(map.getMapStatus().bound.contains(a.getPosition()));
        assertTrue(map.getMapStatus().bound.contains(b.getPosition()));

        // Selecting makes the chosen marker opaque and the others half transparent, centres on it
        // at zoom 18, and reports one status change.
        send(tag, "selectDevice", JavaOnlyMap.of("id", 2));
        assertEquals(1f, b.getAlpha(), 0);
        assertEquals(0.5f, a.getAlpha(), 0);
        assertStatus(map, 30.01, 120.01, 18);
        assertEvent(viewEvents(tag, "onMapStatusChange").get(0), "center", 30.01, 120.01, 18);
        send(tag, "deselectDevice", JavaOnlyMap.of("id", 2));
        assertEquals(1f, a.getAlpha(), 0);
        assertEquals(1f, b.getAlpha(), 0);
        // Deselecting restores every alpha but leaves the camera where it is and reports nothing
        // new.
        assertStatus(map, 30.01, 120.01, 18);
        assertEquals(1, viewEvents(tag, "onMapStatusChange").size());

        // A marker tap selects that device, returns true, and reports the id as a string though it
        // was sent as a number.
        assertTrue(map.performMarkerClick(a));
        assertEquals(1f, a.getAlpha(), 0);
        assertEquals(0.5f, b.getAlpha(), 0);
        assertStatus(map, 30.0, 120.0, 18);
        ReadableMap click = viewEvents(tag, "onDeviceClick").get(0);
        assertEquals("1", click.getString("id"));
        assertEquals("Car A", click.getString("title"));
        assertEquals(30.0, click.getMap("latlng").getDouble("latitude"), 1e-9);
        assertEquals(120.0, click.getMap("latlng").getDouble("longitude"), 1e-9);

        send(tag, "addOrUpdateDevices", JavaOnlyArray.of(device(2, "Car B", 30.01, 120.01)));
        // Id 1 is missing from the later array, so its marker is removed; id 2 keeps the same
        // marker instance.
        assertEquals(List.of(b), map.getMarkers());
    }

    // First fix creates the marker, the same id slides it, another id replaces it.
    @Test
    public void trackCreatesSlidesAndReplacesTheMarker() throws InterruptedException {
        int tag = host.createView("BMapTrackView");
        BaiduMap map = map(tag);
        // The first fix creates the marker and centres on it at zoom 18.
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0, 0));
        Marker first = map.getMarkers().get(0);
        assertStatus(map, 30.0, 120.0, 18);

        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0001, 0));
        // Moves with the same id slide the existing marker on the worker thread, so each one is
        // polled for.
        await("a due east move", () -> Math.abs(first.getPosition().longitude - 120.0001) < 1e-6);
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0001, 120.0001, 0));
        await("the slide", () -> Math.abs(first.getPosition().latitude - 30.0001) < 1e-6);
        assertAt(30.0001, 120.0001, first.getPosition(), 1e-6);
        assertEquals(List.of(first), map.getMarkers());

        send(tag, "addOrUpdateDevice", fixOf(1, 30.01, 120.0001, 0));
        await("the long move", () -> first.getPosition().latitude > 30.00011);
        // A new id replaces the marker while the old one is still sliding. The sleep then checks
        // that the old slide never moves the new marker.
        send(tag, "addOrUpdateDevice", fixOf(2, 31.0, 121.0, 90));
        Marker second = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertNotSame(first, second);
        Thread.sleep(50);
        assertAt(31.0, 121.0, second.getPosition(), 0);
        // Direction 90 gives a marker rotation of 270, that is 360 - 90.
        assertEquals(270, second.getRotate(), 0);

        // Moving the camera away first shows that toggleDevice brings it back to the device at
        // zoom 18.
        send(tag, "setMapCenter", at(0.0, 0.0));
        send(tag, "toggleDevice");
        assertStatus(map, 31.0, 121.0, 18);
        assertEvent(viewEvents(tag, "onMapStatusChange").get(0), "center", 31.0, 121.0, 18);
        map.performMarkerClick(second);
        assertEquals(1, viewEvents(tag, "onDeviceClick").size());
    }

    // The map recentres on a turn of more than 30 degrees from the last heading.
    @Test
    public void trackRecentresOnATurnOnly() throws InterruptedException {
        int tag = host.createView("BMapTrackView");
        BaiduMap map = map(tag);
        // From 350 to 10 degrees is a 20 degree turn across north, too small to recentre. The next
        // turn, from 10 to 90, is 80 degrees, so the map recentres on that fix at zoom 19.
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0, 350));
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0001, 10));
        assertStatus(map, 30.0, 120.0, 18);
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0002, 90));
        assertStatus(map, 30.0, 120.0002, 19);
        send(tag, "addOrUpdateDevice", fixOf(1, 30.0, 120.0003, 90));
        // The same heading again leaves the camera on the previous fix.
        assertStatus(map, 30.0, 120.0002, 19);

        // Closing while a long slide is still running must not crash the worker; crashes has to
        // stay empty.
        send(tag, "addOrUpdateDevice", fixOf(1, 30.01, 120.0003, 90));
        send(tag, "close");
        Thread.sleep(50);
        assertEquals(List.of(), crashes);
    }

    static JavaOnlyMap fixOf(int id, double lat, double lng, double direction) {
        return JavaOnlyMap.of("id", id, "iconName", ICON, "latitude", lat, "longitude", lng, "speed", 40.0, "direction", direction);
    }

    // addMessage adds the marker, centres on it and reports the move.
    @Test
    public void messageAddsMarkerAndCentresOnIt() {
        int tag = host.createView("BMapMessageView");
        BaiduMap map = map(tag);
        send(tag, "addMessage", JavaOnlyMap.of("id", "m1", "iconName", ICON, "latitude", 30.5, "longitude", 120.5));
        assertAt(30.5, 120.5, map.getMarkers().get(0).getPosition(), 0);
        // A message marker is centred at zoom 21 and the move is reported.
        assertStatus(map, 30.5, 120.5, 21);
        assertEvent(viewEvents(tag, "onMapStatusChange").get(0), "center", 30.5, 120.5, 21);
    }

    // The circle and centre marker follow the map centre; setRadius refits; getMapCenter answers.
    @Test
    public void areaFollowsTheMapCentre() {
        int tag = host.createView("BMapAreaView");
        BaiduMap map = map(tag);
        send(tag, "setArea", JavaOnlyMap.of("radius", 500, "startIconName", ICON, "centerIconName", ICON, "center", at(30.0, 120.0)));
        // setArea adds the circle overlay first, then the start marker, then the centre marker.
        Circle circle = (Circle) map.getOverlays().get(0);
        Marker start = map.getMarkers().get(0);
        Marker centre = map.getMarkers().get(1);
        assertEquals(500, circle.getRadius());
        assertAt(30.0, 120.0, circle.getCenter(), 0);
        // A 500 m area opens at zoom 16.
        assertStatus(map, 30.0, 120.0, 16);
        assertEvent(viewEvents(tag, "onMapStatusChange").get(0), "center", 30.0, 120.0, 16);

        send(tag, "setMapCenter", at(30.01, 120.01));
        assertAt(30.01, 120.01, circle.getCenter(), 0);
        assertAt(30.01, 120.01, centre.getPosition(), 0);
        // The circle and the centre marker follow the map centre; the start marker stays where the
        // area began.
        assertAt(30.0, 120.0, start.getPosition(), 0);

        send(tag, "setRadius", 1000);
        assertEquals(1000, circle.getRadius());
        assertAt(30.01, 120.01, map.getMapStatus().target, 1e-9);
        // A point about one radius off in each axis must be in view. One 0.03 degrees (about 3.3
        // km) north must not be, so the refit is tight.
        assertTrue(map.getMapStatus().bound.contains(new LatLng(30.01 + 0.008, 120.01 + 0.011)));
        assertFalse(map.getMapStatus().bound.contains(new LatLng(30.01 + 0.03, 120.01)));

        send(tag, "getMapCenter");
        // The answer arrives as a device event, not as an event on the view tag.
        ReadableMap result = (ReadableMap) deviceEvents("onGetMapCenterResult").get(0);
        assertEquals(30.01, result.getDouble("latitude"), 1e-9);
        assertEquals(120.01, result.getDouble("longitude"), 1e-9);
    }

    // An area without a centre is drawn at the last fix.
    @Test
    public void areaWithoutCentreUsesTheLastFix() {
        int tag = host.createView("BMapAreaView");
        fix(31.2, 121.5);
        send(tag, "setArea", JavaOnlyMap.of("radius", 500, "startIconName", ICON, "centerIconName", ICON, "center", JavaOnlyMap.of()));
        assertAt(31.2, 121.5, ((Circle) map(tag).getOverlays().get(0)).getCenter(), 1e-9);
        // An empty centre map and a missing centre key both fall back to the last fix.
        send(tag, "setArea", JavaOnlyMap.of("radius", 500, "startIconName", ICON, "centerIconName", ICON));
        assertAt(31.2, 121.5, ((Circle) map(tag).getOverlays().get(0)).getCenter(), 1e-9);
    }

    // Starts hidden; every command sets the panorama; close drops it.
    @Test
    public void panoramaCommandsSetTheView() {
        int tag = host.createView("BPanoramaView");
        PanoramaView view = (PanoramaView) host.getView(tag);
        // A panorama starts hidden and paused until show.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(view.isPaused());
        send(tag, "show");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(view.isPaused());

        send(tag, "setWithPid", "PANO_SH_BUND");
        assertEquals("PANO_SH_BUND", view.getPid());
        send(tag, "setWithLatLng", 39.91506, 116.40386);
        assertEquals(39.91506, view.getLatitude(), 0);
        assertEquals(116.40386, view.getLongitude(), 0);
        // Setting by coordinates also sets the panorama id, so the pid changes along with the
        // position.
        assertEquals("PANO_BJ_TIANANMEN", view.getPid());
        send(tag, "setWith", 31.24588, 121.4972, 45);
        assertEquals("PANO_SH_BUND", view.getPid());
        assertEquals(45, view.getHeading(), 0);
        send(tag, "setPitch", 10);
        send(tag, "setHeading", 90);
        send(tag, "enableFastMoving", true);
        assertEquals(10, view.getPitch(), 0);
        assertEquals(90, view.getHeading(), 0);
        assertTrue(view.isFastMoveEnabled());

        send(tag, "hide");
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(view.isPaused());
        send(tag, "close");
        send(tag, "show");
        send(tag, "setHeading", 10);
        // After close, later show and setHeading commands have no effect and the view stays
        // hidden.
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    // Each array is the full set: known ids move their marker, an empty array clears all.
    @Test
    public void monitorTreatsEachArrayAsTheFullSet() {
        int tag = host.createView("BMapMonitorView");
        BaiduMap map = map(tag);
        send(tag, "addOrUpdateDevices", JavaOnlyArray.of(device(1, "A", 30.0, 120.0), device(2, "B", 30.01, 120.01)));
        Marker b = markerAt(map, 30.01, 120.01);
        send(tag, "addOrUpdateDevices", JavaOnlyArray.of(device(2, "B", 30.02, 120.02), device(3, "C", 30.03, 120.03)));
        assertEquals(2, map.getMarkers().size());
        // Id 2 keeps its marker and moves it; id 1 is dropped and id 3 is added.
        assertSame(b, markerAt(map, 30.02, 120.02));
        markerAt(map, 30.03, 120.03);
        send(tag, "addOrUpdateDevices", JavaOnlyArray.of());
        assertTrue(map.getMarkers().isEmpty());
        LatLng centre = map.getMapStatus().target;
        send(tag, "toggleDevices");
        // With no markers left, toggleDevices leaves the camera unchanged.
        assertEquals(centre, map.getMapStatus().target);
    }

    // An unknown id selects nothing; toggling a single device zooms to it.
    @Test
    public void monitorSelectionOfUnknownIdAndToggleOfOneDevice() {
        int tag = host.createView("BMapMonitorView");
        BaiduMap map = map(tag);
        send(tag, "addOrUpdateDevices", JavaOnlyArray.of(device(1, "A", 30.0, 120.0)));
        // An unknown id changes no alpha and reports no status change.
        send(tag, "selectDevice", JavaOnlyMap.of("id", 9));
        assertEquals(1f, map.getMarkers().get(0).getAlpha(), 0);
        assertTrue(viewEvents(tag, "onMapStatusChange").isEmpty());
        send(tag, "toggleDevices");
        // A single device is centred at zoom 18 rather than fitted to bounds.
        assertStatus(map, 30.0, 120.0, 18);
        assertEvent(viewEvents(tag, "onMapStatusChange").get(0), "center", 30.0, 120.0, 18);
    }
}
