// Stand-in for the AMap Android SDK's Marker: a marker kept on the map model.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Only stores a marker's settings and draws nothing, unlike the AMap SDK, where a marker is shown
 * on its map; remove() just drops it from the list it was given.
 */
public final class Marker {
    private final Collection<Marker> owner; // the map's marker list
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile float anchorU, anchorV, rotateAngle, alpha = 1f;
    private volatile Object object;

    public Marker(Collection<Marker> owner, MarkerOptions o) {
        this.owner = owner;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        rotateAngle = o.rotateAngle;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public ArrayList<BitmapDescriptor> getIcons() {
        ArrayList<BitmapDescriptor> l = new ArrayList<>();
        l.add(icon);
        return l;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setRotateAngle(float angle) { rotateAngle = angle; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public float getAlpha() { return alpha; }
    public void setObject(Object object) { this.object = object; }
    public Object getObject() { return object; }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }
}
