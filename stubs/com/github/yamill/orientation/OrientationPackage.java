// Stand-in for a screen-orientation library's React Native package: plain, it registers nothing (its native side is not here).
package com.github.yamill.orientation;

import com.facebook.react.shell.MainReactPackage;

public class OrientationPackage extends MainReactPackage {
}
