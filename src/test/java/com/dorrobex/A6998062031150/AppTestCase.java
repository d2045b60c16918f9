package com.dorrobex.A6998062031150;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the app as Android does and reads what reached JavaScript. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MainActivity activity;
    protected ReactInstanceManager host;
    /** What ended a background thread: on a phone, each would crash the app. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = activity.getReactInstanceManager();
    }

    @After
    public void resetSoLoader() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        SoLoader.deinitForTest();
    }

    /** The params of each onEvent {type, params} that the view with this tag sent, of this type. */
    protected List<ReadableMap> viewEvents(int tag, String type) {
        List<ReadableMap> events = new ArrayList<>();
        for (ReactContext.JSCall call : host.getCurrentReactContext().getJSCalls()) {
            if (call.method.equals("receiveEvent") && call.args[0].equals(tag) && call.args[1].equals("onEvent")
                    && ((ReadableMap) call.args[2]).getString("type").equals(type)) {
                events.add(((ReadableMap) call.args[2]).getMap("params"));
            }
        }
        return events;
    }

    /** The data of each device event of this name. */
    protected List<Object> deviceEvents(String name) {
        List<Object> events = new ArrayList<>();
        for (ReactContext.JSCall call : host.getCurrentReactContext().getJSCalls()) {
            if (call.method.equals("emit") && call.args[0].equals(name)) {
                events.add(call.args[1]);
            }
        }
        return events;
    }
}
