// Stand-in for Android Maps Extensions (not served; needs a device map): a circle kept in memory.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class Circle {

    private final GoogleMap map;
    private final double radius;
    private LatLng center;

    Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
