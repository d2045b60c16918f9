// Stand-in for the Baidu panorama SDK's BaiduPanoData: whether a street panorama exists near a point.
package com.baidu.lbsapi.model;

public class BaiduPanoData {
    private final String pid;

    public BaiduPanoData(String pid) { this.pid = pid; }

    public boolean hasStreetPano() { return pid != null; }

    /** Id of the panorama found, or null. */
    public String getPid() { return pid; }
}
