// Stand-in for an app-restart library's React Native package: plain, it registers nothing (its native side is not here).
package com.avishayil.rnrestart;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeRestartPackage extends MainReactPackage {
}
