// Stand-in for the Baidu panorama SDK's MKGeneralListener: told the outcome of the SDK's key check.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
