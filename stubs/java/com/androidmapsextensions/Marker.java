// Stand-in for Android Maps Extensions (not served; needs a device map): a marker kept in memory.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {

    private final GoogleMap map;
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object data;
    private int clusterGroup;

    Marker(GoogleMap map, MarkerOptions options, List<Marker> markers) {
        this.map = map;
        this.markers = markers;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        data = options.getData();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon is only stored and nothing is redrawn, unlike Android Maps Extensions, which
     * changes the marker's image on the map.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setClusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
    }

    public int getClusterGroup() {
        return clusterGroup;
    }

    public boolean isCluster() {
        return markers != null;
    }

    /**
     * The markers of a cluster; null for a plain marker.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void remove() {
        map.remove(this);
    }
}
