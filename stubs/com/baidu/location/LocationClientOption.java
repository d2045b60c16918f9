// Stand-in for the Baidu location SDK's LocationClientOption: request settings (only the scan span changes delivery).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;

    /** Interval between fixes in ms. */
    public void setScanSpan(int ms) { scanSpan = ms; }

    // The settings below change nothing here: fixes pass through as the provider gives them.
    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String type) {}

    public void setIsNeedAddress(boolean b) {}

    public void setOpenGps(boolean b) {}

    public void setLocationNotify(boolean b) {}

    public void setIsNeedLocationDescribe(boolean b) {}

    public void setIsNeedLocationPoiList(boolean b) {}

    public void setIgnoreKillProcess(boolean b) {}

    public void setEnableSimulateGps(boolean b) {}
}
