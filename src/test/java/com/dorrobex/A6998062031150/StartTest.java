/*
 * Checks that starting MainActivity through AppTestCase registers four native modules and thirteen
 * view managers under the expected names and in the expected order, and that the React context
 * points at this activity and at the application's own host.
 */
package com.dorrobex.A6998062031150;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class StartTest extends AppTestCase {

    @Test
    public void startRegistersEveryModuleAndViewManager() {
        System.out.println("Native modules: " + host.getNativeModules().keySet());
        System.out.println("View managers: " + host.getViewManagers().keySet());
        // Converting the key sets to lists makes the check cover order as well as names; the view
        // names follow the order the two view packages list their managers.
        assertEquals(Arrays.asList("MapManager", "SMSManager", "UpgradeManager", "YUManager"),
                new ArrayList<>(host.getNativeModules().keySet()));
        assertEquals(Arrays.asList("AMapView", "AMapMonitorView", "AMapTrackView", "AMapHistoryView",
                        "AMapMessageView", "AMapAreaView", "BMapView", "BMapMonitorView", "BMapTrackView",
                        "BMapHistoryView", "BMapMessageView", "BMapAreaView", "BPanoramaView"),
                new ArrayList<>(host.getViewManagers().keySet()));
        assertSame(activity, host.getCurrentReactContext().getCurrentActivity());
        assertSame(host, ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager());
    }
}
