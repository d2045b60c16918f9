// Stand-in for the Baidu panorama SDK's PanoramaView (a renderer): keeps the panorama shown and the view angles, no drawing.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionMiddle }

    private String pid;
    private double longitude, latitude;
    private int coordType;
    private float heading, pitch;
    private boolean fastMove, paused;

    public PanoramaView(Context context) { super(context); }

    /** Shows the panorama with this id (its place is taken from the panorama list when known). */
    public void setPanorama(String pid) {
        this.pid = pid;
        for (Object[] p : PanoramaRequest.PANORAMAS) {
            if (p[0].equals(pid)) {
                latitude = (Double) p[1];
                longitude = (Double) p[2];
            }
        }
    }

    /** Shows the panorama nearest to this point (pid null when none is within 100 m). */
    public void setPanorama(double lon, double lat, int coordType) {
        longitude = lon;
        latitude = lat;
        this.coordType = coordType;
        pid = PanoramaRequest.getInstance(getContext()).getPanoramaInfoByLatLon(lon, lat).getPid();
    }

    public void setPanoramaHeading(float h) { heading = h; }

    public void setPanoramaPitch(float p) { pitch = p; }

    public void enableFastMove(boolean on) { fastMove = on; }

    public void setShowTopoLink(boolean show) { }

    public void setPanoramaImageLevel(ImageDefinition level) { }

    public void onResume() { paused = false; }

    public void onPause() { paused = true; }

    /** Releases the view; this stand-in holds nothing to release. */
    public void onDestroy() { }

    public String getPid() { return pid; }

    public double getLongitude() { return longitude; }

    public double getLatitude() { return latitude; }

    public int getCoordType() { return coordType; }

    public float getHeading() { return heading; }

    public float getPitch() { return pitch; }

    public boolean isFastMoveEnabled() { return fastMove; }

    public boolean isPaused() { return paused; }
}
