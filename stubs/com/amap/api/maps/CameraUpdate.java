// Stand-in for the AMap Android SDK's CameraUpdate: a camera change to apply to a map.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Op {
        /** The new camera from the current one and the viewport size in px. */
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Op op;

    CameraUpdate(Op op) {
        this.op = op;
    }
}
