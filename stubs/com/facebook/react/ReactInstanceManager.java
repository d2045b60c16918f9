// Stand-in for React Native's ReactInstanceManager. The real one runs the JavaScript bundle in a JS
// engine; here a caller in JavaScript's place reaches the modules and views the packages registered.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final List<View> views = new ArrayList<>();
    private final List<ViewManager> viewOwners = new ArrayList<>();

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                nativeModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }

    public void onHostResume(Activity activity) {
        reactContext.setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            reactContext.setCurrentActivity(null);
        }
    }

    /** Calls a module's @ReactMethod by name, as the bridge does for a call from JavaScript. */
    public void callMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = nativeModules.get(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                try {
                    method.invoke(module, args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(moduleName + "." + methodName + " is not a @ReactMethod");
    }

    /** Creates a view of the named manager, as the UI manager does for a JavaScript element; returns its tag. */
    public int createView(String managerName) {
        ViewManager manager = viewManagers.get(managerName);
        View view = manager.createView(new ThemedReactContext(reactContext, reactContext));
        views.add(view);
        viewOwners.add(manager);
        view.setId(views.size());
        return view.getId();
    }

    public View getView(int tag) {
        return views.get(tag - 1);
    }

    /** Unmounts the view, as the UI manager does when its JavaScript element goes away. */
    public void dropView(int tag) {
        viewOwners.get(tag - 1).onDropViewInstance(getView(tag));
    }

    /** Sends a command by the name the manager's getCommandsMap() gives it, as UIManager.dispatchViewManagerCommand does. */
    public void dispatchViewManagerCommand(int tag, String commandName, ReadableArray args) {
        ViewManager manager = viewOwners.get(tag - 1);
        Map<String, Integer> commands = manager.getCommandsMap();
        manager.receiveCommand(getView(tag), commands.get(commandName), args);
    }
}
