// Stand-in for the AMap Android SDK's UiSettings: which map controls are shown (nothing is drawn).
package com.amap.api.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean on) { }
    public void setScaleControlsEnabled(boolean on) { }
    public void setMyLocationButtonEnabled(boolean on) { }
}
