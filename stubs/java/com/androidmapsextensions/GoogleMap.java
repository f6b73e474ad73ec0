// Stand-in for Android Maps Extensions (not served; needs a device map): markers, circles and clusters kept in memory.
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    public static final int MAP_TYPE_SATELLITE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;

    /**
     * Markers closer than this, in density-independent pixels at the current zoom, make a cluster.
     */
    private static final double CLUSTER_SIZE = 180;

    final com.google.android.gms.maps.GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private ClusteringSettings clusteringSettings;

    GoogleMap(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public int getMapType() {
        return map.getMapType();
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        map.animateCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(listener);
    }

    /**
     * The listener is only stored and fires only through clickMap, unlike Android Maps Extensions,
     * which registers it with the underlying map so that real taps reach it.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setClustering(ClusteringSettings settings) {
        clusteringSettings = settings;
    }

    /**
     * The marker is kept only in this list and is never added to the underlying map, unlike
     * Android Maps Extensions, which puts it on the map.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, null);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /**
     * Only the stub's lists are emptied; the underlying map is not cleared, unlike Android Maps
     * Extensions.
     */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    void remove(Object markerOrCircle) {
        markers.remove(markerOrCircle);
        circles.remove(markerOrCircle);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /**
     * The markers as the map shows them: those of one cluster group falling in the same
     * CLUSTER_SIZE square at the current zoom are shown as one cluster marker.
     */
    public List<Marker> getDisplayedMarkers() {
        List<Marker> displayed = new ArrayList<>();
        Map<String, List<Marker>> cells = new LinkedHashMap<>();
        double worldSize = 256 * Math.pow(2, getCameraPosition().zoom);
        for (Marker marker : markers) {
            if (clusteringSettings == null || marker.getClusterGroup() < 0) {
                displayed.add(marker);
                continue;
            }
            double latitude = Math.toRadians(marker.getPosition().latitude);
            long x = (long) Math.floor((marker.getPosition().longitude + 180) / 360 * worldSize / CLUSTER_SIZE);
            long y = (long) Math.floor((1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * worldSize / CLUSTER_SIZE);
            String cell = marker.getClusterGroup() + ":" + x + ":" + y;
            if (!cells.containsKey(cell)) {
                cells.put(cell, new ArrayList<Marker>());
            }
            cells.get(cell).add(marker);
        }
        for (List<Marker> cell : cells.values()) {
            if (cell.size() == 1) {
                displayed.add(cell.get(0));
            } else {
                double latitude = 0, longitude = 0;
                for (Marker marker : cell) {
                    latitude += marker.getPosition().latitude / cell.size();
                    longitude += marker.getPosition().longitude / cell.size();
                }
                MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude));
                ClusterOptionsProvider provider = clusteringSettings.getClusterOptionsProvider();
                if (provider != null) {
                    options.icon(provider.getClusterOptions(cell).getIcon());
                }
                displayed.add(new Marker(this, options, cell));
            }
        }
        return displayed;
    }

    /**
     * A tap on the map at this point (the map is not drawn, so nothing else can be tapped).
     */
    public void clickMap(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on a displayed marker; true when the listener consumed it.
     */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener extends com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    }
}
