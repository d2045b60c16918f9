// Stand-in for a splash-screen library's React Native package: plain, it registers nothing (its native side is not here).
package com.reactnativecomponent.splashscreen;

import com.facebook.react.shell.MainReactPackage;

public class RCTSplashScreenPackage extends MainReactPackage {
}
