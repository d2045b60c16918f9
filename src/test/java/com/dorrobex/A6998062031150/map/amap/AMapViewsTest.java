/*
 * Drives the AMap view managers through the React instance: each test creates one view by name,
 * sends it commands as JavaScript would, and checks the map's camera, markers, circles and
 * polylines together with the onEvent and device events sent back. Helpers share the tag and map
 * fields that create sets, so create comes first in every test. Marker slides and history playback
 * run off the test thread, so those tests poll with await or sleep briefly.
 */
package com.dorrobex.A6998062031150.map.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorrobex.A6998062031150.AppTestCase;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AMapViewsTest extends AppTestCase {
    /**
     * Tolerance for coordinates in degrees; zoom and tilt are compared within 1e-6 instead.
     */
    private static final double E = 1e-9;
    private int tag;
    private AMap map;

    /**
     * Stores the new view's tag and its map in the fields that send, view and the assertions read.
     */
    private AMap create(String name) {
        tag = host.createView(name);
        return map = ((MapView) host.getView(tag)).getMap();
    }

    private void send(String command, Object... args) {
        host.dispatchViewManagerCommand(tag, command, JavaOnlyArray.of(args));
    }

    private MapView view() {
        return (MapView) host.getView(tag);
    }

    private void assertCamera(double lat, double lng, float zoom) {
        CameraPosition c = map.getCameraPosition();
        assertEquals(lat, c.target.latitude, E);
        assertEquals(lng, c.target.longitude, E);
        // Passing Float.NaN skips the zoom check, for cases where the zoom comes from fitting
        // bounds.
        if (!Float.isNaN(zoom)) assertEquals(zoom, c.zoom, 1e-6);
    }

    /**
     * key is "latlng" for click events and "center" for status-change events.
     */
    private void assertCentre(ReadableMap params, String key, double lat, double lng, double zoom) {
        assertEquals(zoom, params.getDouble("zoomLevel"), 1e-6);
        assertEquals(lat, params.getMap(key).getDouble("latitude"), E);
        assertEquals(lng, params.getMap(key).getDouble("longitude"), E);
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager, and idling the main looper delivers it
        // to listeners before the caller goes on.
        shadowOf((LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for a background thread. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // The condition is checked before each sleep, so one already true returns at once.
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static JavaOnlyMap device(int id, String title, double lat, double lng) {
        return JavaOnlyMap.of("id", id, "title", title, "iconName", "ic_launcher", "latitude", lat, "longitude", lng);
    }

    private static JavaOnlyMap point(double lat, double lng, double speed) {
        // reportTime is "t" plus the speed, so point(..., 3) reports "t3.0"; the history tests
        // give each point its own index as its speed.
        return JavaOnlyMap.of("latitude", lat, "longitude", lng, "direction", 45.0, "speed", speed,
                "dayMileage", 1.0, "totalMileage", 2.0, "reportTime", "t" + speed);
    }

    @Test
    public void baseViewCommandsChangeTheMapAndTapsAndLoadingReachJs() {
        create("AMapView");
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the map finish loading, and the first load event reports the initial zoom
        // of 10.
        assertEquals(10, viewEvents(tag, "onMapFinishLoaded").get(0).getDouble("zoomLevel"), 1e-6);
        send("setMapType", "satellite");
        send("setMapCenter", JavaOnlyMap.of("latitude", 31.2, "longitude", 121.5));
        send("setZoomLevel", 15);
        send("showTraffic", true);
        send("showBuildings", false);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertCamera(31.2, 121.5, 15);
        assertTrue(map.isTrafficEnabled());
        assertFalse(map.isBuildingsEnabled());
        // animateTo changes only the keys it gets: zoom and tilt here keep the centre, and the
        // next call's centre keeps zoom 12.
        send("animateTo", JavaOnlyMap.of("zoomLevel", 12, "tilt", 30));
        assertCamera(31.2, 121.5, 12);
        assertEquals(30, map.getCameraPosition().tilt, 1e-6);
        send("animateTo", JavaOnlyMap.of("center", JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0)));
        assertCamera(30.0, 120.0, 12);

        send("showUserLocation", false);
        assertFalse(map.isMyLocationEnabled());
        send("showUserLocation", true);
        fix(22.5, 114.1);
        send("toggleMe");
        // With the fix at 22.5, 114.1 in place, toggleMe centres on it at zoom 18.
        assertCamera(22.5, 114.1, 18);

        view().performMapClick(new LatLng(1, 2));
        // Click events carry the tapped point and the zoom at that moment, still 18 after
        // toggleMe.
        assertCentre(viewEvents(tag, "onMapClick").get(0), "latlng", 1, 2, 18);
        view().performMapLongClick(new LatLng(1, 2));
        assertCentre(viewEvents(tag, "onMapLongClick").get(0), "latlng", 1, 2, 18);

        send("hide");
        assertEquals(View.INVISIBLE, view().getVisibility());
        send("show");
        assertEquals(View.VISIBLE, view().getVisibility());
        send("close");
        assertEquals(View.INVISIBLE, view().getVisibility());
    }

    @Test
    public void aViewUnmountedWithoutCloseIsClosed() {
        create("AMapView");
        send("show");
        // dropView unmounts with no close command; the view must still end invisible and a later
        // fix must not set a my-location.
        host.dropView(tag);
        assertEquals(View.INVISIBLE, view().getVisibility());
        fix(22.5, 114.1);
        assertNull(map.getMyLocation());
    }

    @Test
    public void toggleMeWithoutAFixLeavesTheCamera() {
        create("AMapView");
        send("toggleMe");
        // With no fix, toggleMe leaves the camera at the map's initial centre and zoom 10.
        assertCamera(39.90923, 116.397428, 10);
    }

    @Test
    public void monitorShowsLabelledDevicesFitsSelectsAndReportsTaps() {
        create("AMapMonitorView");
        send("addOrUpdateDevices", JavaOnlyArray.of(device(1, "Car A", 30.1, 120.1), device(2, "Car B", 30.4, 120.3)));
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(2, markers.size());
        // Markers come back in the order the devices were sent; each marker object is a Bundle
        // holding the title, and an icon wider than the bare ic_launcher bitmap is taken as the
        // drawn label.
        Marker a = markers.get(0), b = markers.get(1);
        assertEquals("Car A", ((Bundle) a.getObject()).getString("title"));
        int icon = android.graphics.BitmapFactory.decodeResource(activity.getResources(),
                com.dorrobex.A6998062031150.R.mipmap.ic_launcher).getWidth();
        assertTrue(a.getIcons().get(0).getWidth() > icon);

        send("toggleDevices");
        // The camera centres between both devices, (30.1 + 30.4) / 2 = 30.25 and (120.1 + 120.3) /
        // 2 = 120.2, at whatever zoom fits both.
        assertCamera(30.25, 120.2, Float.NaN);
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(a.getPosition()));
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(b.getPosition()));

        send("selectDevice", JavaOnlyMap.of("id", 2));
        // Selecting dims every other marker to alpha 0.5, centres on the chosen one at zoom 18 and
        // reports that as the first onMapStatusChange.
        assertEquals(1f, b.getAlpha(), 0);
        assertEquals(0.5f, a.getAlpha(), 0);
        assertCamera(30.4, 120.3, 18);
        assertCentre(viewEvents(tag, "onMapStatusChange").get(0), "center", 30.4, 120.3, 18);
        send("deselectDevice", JavaOnlyMap.of("id", 2));
        assertEquals(1f, a.getAlpha(), 0);
        assertEquals(1f, b.getAlpha(), 0);
        assertCamera(30.4, 120.3, 18);
        // Deselecting restores full alpha but neither moves the camera nor sends another status
        // change.
        assertEquals(1, viewEvents(tag, "onMapStatusChange").size());

        view().performMarkerClick(a);
        ReadableMap click = viewEvents(tag, "onDeviceClick").get(0);
        // The id comes back as a string; tapping a marker also selects it, so the alphas swap and
        // the camera moves to it.
        assertEquals("1", click.getString("id"));
        assertEquals("Car A", click.getString("title"));
        assertEquals(30.1, click.getMap("latlng").getDouble("latitude"), E);
        assertEquals(120.1, click.getMap("latlng").getDouble("longitude"), E);
        assertEquals(1f, a.getAlpha(), 0);
        assertEquals(0.5f, b.getAlpha(), 0);
        assertCamera(30.1, 120.1, 18);
    }

    @Test
    public void monitorDeviceListIsTheFullSet() {
        create("AMapMonitorView");
        send("addOrUpdateDevices", JavaOnlyArray.of(device(1, "Car A", 30.1, 120.1), device(2, "Car B", 30.4, 120.3)));
        Marker a = map.getMapScreenMarkers().get(0);
        // A second list holding only device 1 removes device 2 and moves the existing marker
        // rather than making a new one.
        send("addOrUpdateDevices", JavaOnlyArray.of(device(1, "Car A", 30.2, 120.2)));
        assertEquals(1, map.getMapScreenMarkers().size());
        assertSame(a, map.getMapScreenMarkers().get(0));
        assertEquals(30.2, a.getPosition().latitude, E);
        send("toggleDevices");
        // With a single device, toggleDevices centres on it at zoom 18.
        assertCamera(30.2, 120.2, 18);
        send("selectDevice", JavaOnlyMap.of("id", 2));
        assertEquals(1, viewEvents(tag, "onMapStatusChange").size());
        send("addOrUpdateDevices", JavaOnlyArray.of());
        // An empty list removes every marker, and toggleDevices with none leaves the camera where
        // it was.
        assertTrue(map.getMapScreenMarkers().isEmpty());
        send("toggleDevices");
        assertCamera(30.2, 120.2, 18);
    }

    @Test
    public void trackCreatesSlidesReplacesAndCentresTheMarker() throws InterruptedException {
        create("AMapTrackView");
        send("addOrUpdateDevice", JavaOnlyMap.of("id", 7, "iconName", "ic_launcher", "latitude", 30.0,
                "longitude", 120.0, "speed", 40.0, "direction", 90.0));
        Marker m = map.getMapScreenMarkers().get(0);
        // The first update creates the marker and centres on it at zoom 19.
        assertCamera(30.0, 120.0, 19);
        send("addOrUpdateDevice", JavaOnlyMap.of("id", 7, "iconName", "ic_launcher", "latitude", 30.00002,
                "longitude", 120.00002, "speed", 40.0, "direction", 90.0));
        // A step of 0.00002 degrees slides the marker on another thread, so the test waits until
        // it is within 1e-6 of the target latitude, then checks longitude after a further 50 ms.
        await(() -> 30.00002 - m.getPosition().latitude < 1e-6);
        Thread.sleep(50);
        assertEquals(120.00002, m.getPosition().longitude, 1e-6);
        assertEquals(1, map.getMapScreenMarkers().size());

        send("addOrUpdateDevice", JavaOnlyMap.of("id", 7, "iconName", "ic_launcher", "latitude", 30.01,
                "longitude", 120.00002, "speed", 40.0, "direction", 0.0));
        // A far update starts a new slide, and id 8 arrives while it runs, replacing the marker
        // instead of adding a second one.
        await(() -> m.getPosition().latitude > 30.00003);
        send("addOrUpdateDevice", JavaOnlyMap.of("id", 8, "iconName", "ic_launcher", "latitude", 31.0,
                "longitude", 121.0, "speed", 0.0, "direction", 0.0));
        assertEquals(1, map.getMapScreenMarkers().size());
        assertNotEquals(m, map.getMapScreenMarkers().get(0));
        // The pause gives any leftover slide of id 7 time to act; the new marker must still sit
        // exactly on its own point.
        Thread.sleep(50);
        assertEquals(new LatLng(31.0, 121.0), map.getMapScreenMarkers().get(0).getPosition());
        send("setMapCenter", JavaOnlyMap.of("latitude", 20.0, "longitude", 110.0));
        send("toggleDevice");
        // toggleDevice brings the camera back to the device at zoom 18, not the 19 used when the
        // marker was created.
        assertCamera(31.0, 121.0, 18);
        send("show");
        view().performMarkerClick(map.getMapScreenMarkers().get(0));
        assertEquals(1, viewEvents(tag, "onDeviceClick").size());

        send("addOrUpdateDevice", JavaOnlyMap.of("id", 8, "iconName", "ic_launcher", "latitude", 31.0,
                "longitude", 121.0001, "speed", 0.0, "direction", 0.0));
        await(() -> map.getMapScreenMarkers().get(0).getPosition().longitude > 121.00009);
        send("addOrUpdateDevice", JavaOnlyMap.of("id", 8, "iconName", "ic_launcher", "latitude", 31.01,
                "longitude", 121.0, "speed", 0.0, "direction", 0.0));
        // close arrives while the 0.01 degree slide runs; after 50 ms no background thread may
        // have ended with an exception.
        send("close");
        Thread.sleep(50);
        assertEquals(List.of(), crashes);
    }

    /**
     * Builds the shared route: device marker 5 at the first point, a four-point type-1 segment
     * drawn as one polyline, and single-point segments of types 3, 0 and 4 that each add a marker,
     * four markers in all; returns the device marker, the first one.
     */
    private Marker history() {
        create("AMapHistoryView");
        send("addDevice", JavaOnlyMap.of("id", 5, "iconName", "ic_launcher", "latitude", 30.0, "longitude", 120.0, "direction", 0.0));
        Marker device = map.getMapScreenMarkers().get(0);
        send("addSegment", JavaOnlyMap.of("type", 3, "key", 1, "iconName", "ic_launcher", "start", point(30.0, 120.0, 0)));
        send("addSegment", JavaOnlyMap.of("type", 1, "key", 2, "items", JavaOnlyArray.of(point(30.0, 120.0, 0),
                point(30.0, 120.00002, 1), point(30.00002, 120.00003, 2), point(30.00004, 120.00004, 3))));
        send("addSegment", JavaOnlyMap.of("type", 0, "key", 3, "iconName", "ic_launcher", "start", point(30.00002, 120.00003, 0)));
        send("addSegment", JavaOnlyMap.of("type", 4, "key", 4, "iconName", "ic_launcher", "start", point(30.00004, 120.00004, 0)));
        return device;
    }

    /**
     * Collects currentIndex from each event of this type, in the order the events were sent.
     */
    private List<Double> indexes(String type) {
        List<Double> out = new ArrayList<>();
        for (ReadableMap p : viewEvents(tag, type)) out.add(p.getDouble("currentIndex"));
        return out;
    }

    @Test
    public void historyDrawsFitsJumpsAndPlaysTheRoute() throws InterruptedException {
        Marker device = history();
        assertEquals(4, map.getMapScreenMarkers().size());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        send("fitToSegment", JavaOnlyMap.of("key", 4, "type", 4));
        // Fitting a single-point segment centres on it at zoom 19.
        assertCamera(30.00004, 120.00004, 19);
        send("setMapCenter", JavaOnlyMap.of("latitude", 20.0, "longitude", 110.0));
        send("fitToSegment", JavaOnlyMap.of("key", 2, "type", 1));
        // Fitting the four-point segment centres on its bounds, (30.0 + 30.00004) / 2 = 30.00002
        // and (120.0 + 120.00004) / 2 = 120.00002, and toggleDevice below lands on the same
        // centre.
        assertCamera(30.00002, 120.00002, Float.NaN);
        send("setMapCenter", JavaOnlyMap.of("latitude", 20.0, "longitude", 110.0));
        send("toggleDevice");
        assertCamera(30.00002, 120.00002, Float.NaN);

        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 2.0));
        // Index 2 moves the device to the third point and reports that point's speed, 2.0.
        assertEquals(30.00002, device.getPosition().latitude, E);
        assertEquals(2.0, viewEvents(tag, "onDeviceChangeIndex").get(0).getDouble("speed"), 0);
        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 4.0));
        // Index 4 lies past the last point, index 3, so no second event is sent.
        assertEquals(1, viewEvents(tag, "onDeviceChangeIndex").size());

        send("setDuration", JavaOnlyMap.of("duration", 3));
        send("play");
        await(() -> !viewEvents(tag, "onDevicePlayFinished").isEmpty());
        // Playing on from index 2 visits only index 3, so the single update and the finish both
        // report 3.0, and the device ends within 3e-6 of the last point.
        assertEquals(List.of(3.0), indexes("onDeviceUpdateInfo"));
        assertEquals(List.of(3.0), indexes("onDevicePlayFinished"));
        assertEquals(30.00004, device.getPosition().latitude, 3e-6);
    }

    @Test
    public void historyPlaysEveryPointToTheEndAndStaysThere() throws InterruptedException {
        history();
        send("play");
        await(() -> !viewEvents(tag, "onDevicePlayFinished").isEmpty());
        // From the start, play sends one update per later point, 1.0 to 3.0, and none for index 0
        // where it begins.
        assertEquals(List.of(1.0, 2.0, 3.0), indexes("onDeviceUpdateInfo"));
        assertEquals("t3.0", viewEvents(tag, "onDevicePlayFinished").get(0).getString("reportTime"));
        send("play");
        await(() -> viewEvents(tag, "onDevicePlayFinished").size() == 2);
        // A second play at the end finishes again at index 3 without sending further updates.
        assertEquals(List.of(3.0, 3.0), indexes("onDevicePlayFinished"));
        assertEquals(3, indexes("onDeviceUpdateInfo").size());
    }

    @Test
    public void historyPlaysALongTrackToItsEnd() throws InterruptedException {
        create("AMapHistoryView");
        send("toggleDevice");
        // With no segments yet, toggleDevice leaves the initial camera.
        assertCamera(39.90923, 116.397428, 10);
        send("addDevice", JavaOnlyMap.of("id", 5, "iconName", "ic_launcher", "latitude", 30.0, "longitude", 120.0, "direction", 0.0));
        JavaOnlyArray items = JavaOnlyArray.of();
        // 25 000 points one millionth of a degree apart; play must still finish within await's 5
        // s.
        for (int i = 0; i < 25000; i++) items.pushMap(point(30.0, 120.0 + i * 1e-6, i));
        send("addSegment", JavaOnlyMap.of("type", 1, "key", 1, "items", items));
        send("play");
        await(() -> !viewEvents(tag, "onDevicePlayFinished").isEmpty());
    }

    @Test
    public void historyPauseStopsTheMarker() throws InterruptedException {
        create("AMapHistoryView");
        send("addDevice", JavaOnlyMap.of("id", 5, "iconName", "ic_launcher", "latitude", 30.0, "longitude", 120.0, "direction", 0.0));
        Marker device = map.getMapScreenMarkers().get(0);
        send("addSegment", JavaOnlyMap.of("type", 1, "key", 2, "items",
                JavaOnlyArray.of(point(30.0, 120.0, 0), point(30.1, 120.1, 1))));
        send("play");
        await(() -> device.getPosition().latitude > 30.0);
        // Pausing only once the marker has moved; the 30 ms sleep lets a step already under way
        // land before the position is taken.
        send("pause", JavaOnlyMap.of());
        Thread.sleep(30);
        LatLng stopped = device.getPosition();
        Thread.sleep(100);
        // Over a further 100 ms the marker stays put and no finish event is sent.
        assertEquals(stopped, device.getPosition());
        assertTrue(viewEvents(tag, "onDevicePlayFinished").isEmpty());
    }

    @Test
    public void messageAddsMarkerAndCentresOnIt() {
        create("AMapMessageView");
        send("addMessage", JavaOnlyMap.of("id", "m1", "iconName", "ic_launcher", "latitude", 23.1, "longitude", 113.3));
        assertEquals(23.1, map.getMapScreenMarkers().get(0).getPosition().latitude, E);
        // A new message centres on its marker at zoom 19 and reports that as an onMapStatusChange.
        assertCamera(23.1, 113.3, 19);
        assertCentre(viewEvents(tag, "onMapStatusChange").get(0), "center", 23.1, 113.3, 19);
    }

    private JavaOnlyMap area(JavaOnlyMap centre) {
        return JavaOnlyMap.of("radius", 500, "startIconName", "ic_launcher", "centerIconName", "ic_launcher", "center", centre);
    }

    @Test
    public void areaCircleFollowsTheCentreResizesAndReportsIt() {
        create("AMapAreaView");
        send("setArea", area(JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0)));
        Circle circle = map.getCircles().get(0);
        // The start marker is added before the centre marker, and the camera opens on the centre
        // at zoom 17.
        Marker start = map.getMapScreenMarkers().get(0), centre = map.getMapScreenMarkers().get(1);
        assertEquals(500, circle.getRadius(), 0);
        assertCamera(30.0, 120.0, 17);
        send("show");
        // Dragging the map moves the circle and the centre marker to the new point while the start
        // marker keeps the first centre.
        view().performMapDrag(new LatLng(30.01, 120.02));
        assertEquals(new LatLng(30.01, 120.02), circle.getCenter());
        assertEquals(new LatLng(30.01, 120.02), centre.getPosition());
        assertEquals(new LatLng(30.0, 120.0), start.getPosition());

        float zoom = map.getCameraPosition().zoom;
        send("setRadius", 1000);
        assertEquals(1000, circle.getRadius(), 0);
        assertCamera(30.01, 120.02, Float.NaN);
        // A larger radius keeps the centre but lowers the zoom.
        assertTrue(map.getCameraPosition().zoom < zoom);

        send("getMapCenter");
        // getMapCenter answers with a device event, not a view event.
        ReadableMap result = (ReadableMap) deviceEvents("onGetMapCenterResult").get(0);
        assertEquals(30.01, result.getDouble("latitude"), E);
        assertEquals(120.02, result.getDouble("longitude"), E);
    }

    @Test
    public void areaWithoutCentreUsesTheLastFix() {
        create("AMapAreaView");
        fix(22.5, 114.1);
        // An empty centre map falls back to the last fix, and so does a map with no center key at
        // all.
        send("setArea", area(JavaOnlyMap.of()));
        assertEquals(new LatLng(22.5, 114.1), map.getCircles().get(0).getCenter());
        send("setArea", JavaOnlyMap.of("radius", 500, "startIconName", "ic_launcher", "centerIconName", "ic_launcher"));
        assertEquals(new LatLng(22.5, 114.1), map.getCircles().get(0).getCenter());
    }
}
