// Stand-in for Android Maps Extensions (not served; its base map needs the Play services app on a device).
package com.androidmapsextensions;

public class MapFragment extends com.google.android.gms.maps.MapFragment {

    private GoogleMap extendedMap;

    /**
     * Null until the view exists; a new view brings a new map.
     */
    public GoogleMap getExtendedMap() {
        if (getMap() == null) {
            return null;
        }
        if (extendedMap == null || extendedMap.map != getMap()) {
            extendedMap = new GoogleMap(getMap());
        }
        return extendedMap;
    }
}
