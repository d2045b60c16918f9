// Stand-in for the Baidu panorama SDK's BMapManager: init always succeeds (error 0), no key server.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {}

    public boolean init(MKGeneralListener listener) {
        if (listener != null) listener.onGetPermissionState(0);
        return true;
    }
}
