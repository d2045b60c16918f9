// Stand-in for a version-number library's React Native package: plain, it registers nothing (its native side is not here).
package com.apsl.versionnumber;

import com.facebook.react.shell.MainReactPackage;

public class RNVersionNumberPackage extends MainReactPackage {
}
