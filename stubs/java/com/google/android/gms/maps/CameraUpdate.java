// Stand-in for Google Maps (not served; needs the Play services app on a device): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * Bounds are fitted into the given size, or the map's own size, on 256-unit Mercator tiles.
     */
    CameraPosition apply(int mapWidth, int mapHeight) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        double w = (width > 0 ? width : mapWidth) - 2 * padding;
        double h = (height > 0 ? height : mapHeight) - 2 * padding;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
        double z = Math.min(Math.log(w / 256 / spanX), Math.log(h / 256 / spanY)) / Math.log(2);
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), (float) Math.max(2, Math.min(21, z)));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }
}
