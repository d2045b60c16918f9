// Stand-in for an Alipay payment library's React Native package: plain, it registers nothing (its native side is not here).
package com.yunpeng.alipay;

import com.facebook.react.shell.MainReactPackage;

public class AlipayPackage extends MainReactPackage {
}
