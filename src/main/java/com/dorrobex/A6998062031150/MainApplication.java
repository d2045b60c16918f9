/*
 * Boots the React Native app on Android. The Application subclass owns one ReactNativeHost whose
 * package list decides which native modules and views JavaScript can reach: payments, maps, push,
 * SMS, upgrade and the YUManager module. Developer support is turned off. onCreate registers the
 * application with IntentWrapper, loads native libraries through SoLoader, then starts the Mob SDK
 * and the Baidu map SDKs with GCJ02 as the coordinate type.
 */
package com.dorrobex.A6998062031150;

import android.app.Application;

import cn.jpush.reactnativejpush.JPushPackage;

import com.dorrobex.A6998062031150.map.MapManagerPackage;
import com.dorrobex.A6998062031150.map.amap.AMapViewPackage;
import com.dorrobex.A6998062031150.map.bmap.BMapViewPackage;
import com.dorrobex.A6998062031150.protect.IntentWrapper;
import com.dorrobex.A6998062031150.sms.SMSManagerPackage;
import com.dorrobex.A6998062031150.upgrade.UpgradeManagerPackage;
import com.apsl.versionnumber.RNVersionNumberPackage;
import com.avishayil.rnrestart.ReactNativeRestartPackage;
import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.mob.MobSDK;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativecomponent.splashscreen.RCTSplashScreenPackage;
import com.theweflex.react.WeChatPackage;
import com.yunpeng.alipay.AlipayPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Both flags are passed to JPushPackage in getPackages. Per the notes beside them, true turns
     * JPush toasts and logs off.
     */
    private boolean SHUTDOWN_TOAST = true;       //关闭toast
    private boolean SHUTDOWN_LOG = true;         //关闭log

 /**
  * The anonymous host reads the flags above when getPackages runs. They are declared before this
  * field, so they are already set by then.
  */
 private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With false, React Native turns off its developer support and does not use the
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // A module or view missing from this list cannot be reached from JavaScript. The JPush
            // entry is the only one that takes arguments.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new AlipayPackage(),
                    new WeChatPackage(),
                    new RNVersionNumberPackage(),
                    new OrientationPackage(),
                    new MapManagerPackage(),
                    new AMapViewPackage(),
                    new BMapViewPackage(),
                    new ReactNativeRestartPackage(),
                    new RCTSplashScreenPackage(),
                    new RCTCameraPackage(),
                    new JPushPackage(SHUTDOWN_TOAST, SHUTDOWN_LOG),

                    new SMSManagerPackage(),
                    new VectorIconsPackage(),
                    new UpgradeManagerPackage(),
                    new YUManagerPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // IntentWrapper gets the application first. YUManager.whiteListMatters calls IntentWrapper
        // later.
        IntentWrapper.SetApp(this);
        // The false flag disables exopackage loading. This must run before React loads its native
        // libraries.
        SoLoader.init(this, false);
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        SDKInitializer.initialize(getApplicationContext());
        // Set after initialize, so the Baidu map SDK works in GCJ02 coordinates.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        BMapManager bMapManager = new BMapManager(getApplicationContext());
        // The listener body is empty, so the init result is not acted on.
        bMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int iError) {
            }
        });
    }
}
