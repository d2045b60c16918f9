// Stand-in for a camera library's React Native package: plain, it registers nothing (its native side is not here).
package com.lwansbrough.RCTCamera;

import com.facebook.react.shell.MainReactPackage;

public class RCTCameraPackage extends MainReactPackage {
}
