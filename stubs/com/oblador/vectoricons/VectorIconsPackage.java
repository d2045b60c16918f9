// Stand-in for a vector-icons library's React Native package: plain, it registers nothing (its native side is not here).
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
