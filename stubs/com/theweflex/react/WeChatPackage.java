// Stand-in for a WeChat library's React Native package: plain, it registers nothing (its native side is not here).
package com.theweflex.react;

import com.facebook.react.shell.MainReactPackage;

public class WeChatPackage extends MainReactPackage {
}
