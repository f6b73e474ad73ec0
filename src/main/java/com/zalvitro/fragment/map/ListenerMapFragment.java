package com.zalvitro.fragment.map;

import android.os.Bundle;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;

/**
 * Map fragment that tells its listener once the map can be used.
 */
public class ListenerMapFragment extends MapFragment {

    public interface OnMapReadyListener {
        void onMapReady(GoogleMap map);
    }

    private OnMapReadyListener listener;

    public static ListenerMapFragment newPreparedInstance() {
        return new ListenerMapFragment();
    }

    /**
     * Set before the fragment is committed; a fragment the system re-creates has none.
     */
    public void setListener(OnMapReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map exists once the view does.
        if (listener != null && getExtendedMap() != null) {
            listener.onMapReady(getExtendedMap());
        }
    }
}
