// Stand-in for the AMap Android SDK's UiSettings: which map controls are shown.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, scaleControls, myLocationButton;

    public void setZoomControlsEnabled(boolean on) { zoomControls = on; }
    public void setScaleControlsEnabled(boolean on) { scaleControls = on; }
    public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isScaleControlsEnabled() { return scaleControls; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
}
