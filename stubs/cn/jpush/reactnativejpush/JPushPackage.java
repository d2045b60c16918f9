// Stand-in for the JPush push library's React Native package: plain, it registers nothing (its native side is not here).
package cn.jpush.reactnativejpush;

import com.facebook.react.shell.MainReactPackage;

public class JPushPackage extends MainReactPackage {
    public JPushPackage(boolean shutdownToast, boolean shutdownLog) {
    }
}
