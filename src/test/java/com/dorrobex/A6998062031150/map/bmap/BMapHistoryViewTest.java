/*
 * Drives a history view through dispatched view-manager commands, then checks the map's overlays,
 * the device marker's position and the events the view sends back. Each test must call history()
 * first. It creates the view and stores the tag and map fields that send, indexes and
 * awaitFinished read, places device 7 at the first point and adds route segment 1. Playback runs
 * off the test thread, so tests wait with awaitFinished before reading the marker. Finish events
 * add up over a test, so each later wait asks for a higher count.
 */
package com.dorrobex.A6998062031150.map.bmap;

import static com.dorrobex.A6998062031150.map.bmap.BMapViewsTest.ICON;
import static com.dorrobex.A6998062031150.map.bmap.BMapViewsTest.assertAt;
import static com.dorrobex.A6998062031150.map.bmap.BMapViewsTest.assertStatus;
import static com.dorrobex.A6998062031150.map.bmap.BMapViewsTest.at;
import static com.dorrobex.A6998062031150.map.bmap.BMapViewsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dorrobex.A6998062031150.AppTestCase;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BMapHistoryViewTest extends AppTestCase {
    private int tag;
    private BaiduMap map;

    private void send(String command, Object... args) {
        host.dispatchViewManagerCommand(tag, command, JavaOnlyArray.of(args));
    }

    /** A history view with the device at the first point and one route segment through the points. */
    private Marker history(double[]... points) {
        tag = host.createView("BMapHistoryView");
        map = ((MapView) host.getView(tag)).getMap();
        send("addDevice", JavaOnlyMap.of("id", 7, "iconName", ICON, "latitude", points[0][0], "longitude", points[0][1], "direction", 0));
        // The device is read as the first marker because no segment has been added yet.
        Marker device = map.getMarkers().get(0);
        route(1, points);
        return device;
    }

    private void route(int key, double[]... points) {
        JavaOnlyArray items = JavaOnlyArray.of();
        for (double[] p : points) {
            // The time's trailing digits are the point's index within its segment, so every
            // segment's first point reports "08:00", which the jump test reads back.
            items.pushMap(JavaOnlyMap.of("latitude", p[0], "longitude", p[1], "direction", 0, "speed", 40,
                    "dayMileage", 1.5, "totalMileage", 100, "reportTime", "08:0" + items.size()));
        }
        send("addSegment", JavaOnlyMap.of("type", 1, "key", key, "items", items));
    }

    private List<Double> indexes(String type) {
        List<Double> indexes = new ArrayList<>();
        // Collects the currentIndex of every event of this type so far, in arrival order.
        for (ReadableMap params : viewEvents(tag, type)) indexes.add(params.getDouble("currentIndex"));
        return indexes;
    }

    private void awaitFinished(int count) throws InterruptedException {
        // Waits for an exact running total of finish events, so a second play in the same test
        // waits for 2.
        await("onDevicePlayFinished", () -> viewEvents(tag, "onDevicePlayFinished").size() == count);
    }

    // Segments are drawn and fitted, setCurrentIndex jumps, play walks the route to its end.
    @Test
    public void historyDrawsSegmentsJumpsAndPlays() throws InterruptedException {
        Marker device = history(new double[]{30.0, 120.0}, new double[]{30.0001, 120.0001});
        route(2, new double[]{30.0001, 120.0001}, new double[]{30.0002, 120.0001});
        send("addSegment", JavaOnlyMap.of("type", 3, "key", 3, "iconName", ICON, "start", at(30.0, 120.0)));
        send("addSegment", JavaOnlyMap.of("type", 0, "key", 4, "iconName", ICON, "start", at(30.0001, 120.0001)));
        send("addSegment", JavaOnlyMap.of("type", 4, "key", 5, "iconName", ICON, "start", at(30.0002, 120.0001)));
        // The device plus the three icon segments make the four markers; the two routes make up
        // the other two overlays.
        assertEquals(6, map.getOverlays().size());
        assertEquals(4, map.getMarkers().size());

        send("fitToSegment", JavaOnlyMap.of("key", 4, "type", 0));
        // A single-point segment is centred at zoom 21.
        assertStatus(map, 30.0001, 120.0001, 21);
        send("fitToSegment", JavaOnlyMap.of("key", 1, "type", 1));
        // Fitting route 1 centres on the midpoint of its two points: (30.0 + 30.0001) / 2 =
        // 30.00005.
        assertAt(30.00005, 120.00005, map.getMapStatus().target, 1e-9);
        send("toggleDevice");
        // The whole track spans 30.0 to 30.0002 and 120.0 to 120.0001, so its centre is (30.0001,
        // 120.00005).
        assertAt(30.0001, 120.00005, map.getMapStatus().target, 1e-9);

        // Indexes run across routes in order: route 1 holds 0 and 1, route 2 holds 2 and 3. Index
        // 2 is route 2's first point. Index 4 is past the end, so it emits no event and leaves the
        // marker where index 2 put it.
        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 2));
        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 4));
        assertAt(30.0001, 120.0001, device.getPosition(), 0);
        assertEquals(List.of(2.0), indexes("onDeviceChangeIndex"));
        assertEquals("08:00", viewEvents(tag, "onDeviceChangeIndex").get(0).getString("reportTime"));

        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 0));
        send("play");
        awaitFinished(1);
        // Playing from 0 reports each later index and finishes on index 3, the last point of route
        // 2.
        assertEquals(List.of(1.0, 2.0, 3.0), indexes("onDeviceUpdateInfo"));
        assertEquals(List.of(3.0), indexes("onDevicePlayFinished"));
        assertAt(30.0002, 120.0001, device.getPosition(), 1e-6);
    }

    // Pause stops the walk; play at the last point finishes at once.
    @Test
    public void pauseStopsPlayAndPlayAtTheEndFinishesAtOnce() throws InterruptedException {
        // A 0.01 degree route takes long enough to walk that the pause lands midway.
        Marker device = history(new double[]{30.0, 120.0}, new double[]{30.01, 120.0});
        send("play");
        await("the walk", () -> device.getPosition().latitude > 30.0);
        send("pause", JavaOnlyMap.of());
        // The first sleep lets any step already in flight land; the second proves that no further
        // step follows.
        Thread.sleep(200);
        LatLng stopped = device.getPosition();
        Thread.sleep(100);
        assertEquals(stopped, device.getPosition());
        assertTrue(stopped.latitude < 30.01);
        assertTrue(viewEvents(tag, "onDevicePlayFinished").isEmpty());

        // Index 1 is the last point, so play reports it once, finishes, and leaves the marker
        // exactly on it.
        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 1));
        send("play");
        awaitFinished(1);
        assertEquals(List.of(1.0), indexes("onDevicePlayFinished"));
        assertEquals(List.of(1.0), indexes("onDeviceUpdateInfo"));
        assertEquals(new LatLng(30.01, 120.0), device.getPosition());
    }

    // setDuration 3 triples the step: a step of 2.4e-6 overshoots a 2e-6 route, one of 0.8e-6 twice does not.
    @Test
    public void setDurationChangesTheStep() throws InterruptedException {
        Marker device = history(new double[]{30.0, 120.0}, new double[]{30.000002, 120.0});
        send("play");
        awaitFinished(1);
        // With the default step the walk finishes at 30.0000016, short of the 30.000002 end.
        assertAt(30.0000016, 120.0, device.getPosition(), 1e-9);
        send("setDuration", JavaOnlyMap.of("duration", 3));
        send("setCurrentIndex", JavaOnlyMap.of("currentIndex", 0));
        send("play");
        // This is the second finish in this test; the tripled step finishes without moving the
        // marker off the start.
        awaitFinished(2);
        assertEquals(new LatLng(30.0, 120.0), device.getPosition());
    }

    // A long track plays to its end; with no points left, toggleDevice leaves the map.
    @Test
    public void aLongTrackIsPlayedToTheEnd() throws InterruptedException {
        // 25000 points spaced 1e-6 degrees apart in longitude.
        double[][] points = new double[25000][];
        for (int i = 0; i < points.length; i++) points[i] = new double[]{30.0, 120.0 + i * 1e-6};
        history(points);
        send("play");
        awaitFinished(1);
        send("clear");
        LatLng centre = map.getMapStatus().target;
        send("toggleDevice");
        // After clear there is nothing to fit, so the camera stays where it was.
        assertEquals(centre, map.getMapStatus().target);
    }

    // A due east step (equal latitudes) still reaches its end point.
    @Test
    public void aDueEastStepIsPlayedToTheEnd() throws InterruptedException {
        Marker device = history(new double[]{30.0, 120.0}, new double[]{30.0, 120.0001});
        send("play");
        awaitFinished(1);
        assertEquals(new LatLng(30.0, 120.0001), device.getPosition());
    }
}
