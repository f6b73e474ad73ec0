/*
 * Shows a list of items as clustered markers on a Google map through the Android Maps Extensions
 * wrapper, adds a marker for the user's location, and shows the adapter view of the tapped item in
 * a bottom container. Items arrive through the base class's setItems, which calls onItemsLoading
 * or onNewItemsCallback, and onNewItemsCallback rebuilds the map settings, the markers, the
 * location marker and the adapter. The map comes from a child ListenerMapFragment created in
 * onActivityCreated, and its onMapReady callback runs the same setup. Index i in markers, in
 * getItems() and in the adapter is read as the same item, so all three lists must be filled in the
 * same order.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.R;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.widget.ZalvitroTextView;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseMapFragment<T> extends BaseViewFragment<T> implements GoogleMap.OnMarkerClickListener, ListenerMapFragment.OnMapReadyListener {

    /**
     * Every item marker is put in this cluster group; the my-location marker is added without one.
     */
    private static final int CLUSTER_GROUP_ITEMS = 1;

    /**
     * Zoom used for every single-point camera move in this class.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 15.5f;
    public static final float DEFAULT_ZOOM_LEVEL_SMALLER = 13.3f;
    private View myLocationButton;
    /**
     * Never cleared here, so once set it decides the camera on every later update.
     */
    private LatLng targetLocation;
    /**
     * Used by the next updateMapCamera call and then set back to null.
     */
    private MapLocation mapLocation;
    private View selectedItemView;
    private ProgressBar progressBar;
    private TextView message;
    private ViewGroup viewGroup;
    private ListenerMapFragment mapFragment;
    private List<Marker> markers;
    /**
     * Its data holds the Location it was built from, which initMyLocationMarker reuses instead of
     * asking for a new fix.
     */
    private Marker myLocationMarker;
    private int mapType = 2;
    /**
     * Last tapped non-cluster marker; its icon is reset to unselected on the next tap, and
     * onResume refreshes its bottom view.
     */
    private Marker previous;
    private boolean showMyLocation = true;
    /**
     * Base bitmap for cluster icons, with the count drawn on a copy of it.
     */
    private Bitmap cluster;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fills the adapter at attach time so adapter positions exist before the map is ready.
        initAdapter(getItems() != null ? getItems() : Collections.<T>emptyList());
        // initMyLocationMarker casts the activity to LocationBasedActivity, so this check guards
        // that cast.
        if (!(getActivity() instanceof LocationBasedActivity)) {
            throw new IllegalStateException("Activity must implement LocationBaseActivity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cluster = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_item_default);
        // The copy with true as the second argument is mutable, which drawing on the bitmap needs.
        cluster = cluster.copy(cluster.getConfig(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (markers != null) {
            // Gives -1 when previous is null or no longer in markers, for example after
            // onItemsLoading has cleared the list.
            int position = markers.indexOf(previous);
            if (position != -1) {
                Marker marker = markers.get(position);
                final T item = getAdapter().getItem(position);
                if (isValidItem(item)) {
                    // Passes the current view as convertView; if the adapter returns a different
                    // view, it replaces the old one in the container.
                    View view = getAdapter().getView(position, selectedItemView, null);
                    if (view != selectedItemView) {
                        viewGroup.removeView(selectedItemView);
                        viewGroup.addView(view);
                        selectedItemView = view;
                    }
                    // Binds the listener again so a click reports the item as it is now.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemSelected(item);
                        }
                    });
                } else {
                    // The item is no longer valid: hides its view, shows the empty or hint
                    // message, and takes its marker off the map.
                    viewGroup.removeView(selectedItemView);
                    selectedItemView = null;
                    showMessage(getAdapter().getCount() == 0 ? getNoItemsMessage() : getHintMessage());
                    marker.remove();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items_map, container, false);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        viewGroup = (ViewGroup) view.findViewById(R.id.bottom_container);
        message = (TextView) view.findViewById(R.id.items_message);
        message.setText(getLoadingMessage());
        myLocationButton = view.findViewById(R.id.items_my_location_btn);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.items_my_location_btn) {
                    // Does nothing until the map fragment exists and a location marker has been
                    // placed.
                    if (mapFragment != null && myLocationMarker != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocationMarker.getPosition(), BaseMapFragment.DEFAULT_ZOOM_LEVEL);
                        mapFragment.getMap().animateCamera(cameraUpdate);
                    }
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the child map only once per fragment instance; it calls onMapReady here when the
        // map is ready.
        if (mapFragment == null) {
            mapFragment = ListenerMapFragment.newPreparedInstance();
            mapFragment.setListener(this);
            getFragmentManager().beginTransaction().replace(R.id.items_map, mapFragment).commit();
        }
    }

    /**
     * Prevent default behavior when marker is clicked, show marker description as selected item at the bottom.
     *
     * @param clickedMarker Marker that was clicked.
     * @return {@code true} for {@code clickedMarker} other than {@link #myLocationMarker}, {@code false} otherwise.
     */
    @Override
    public boolean onMarkerClick(Marker clickedMarker) {
        if (!clickedMarker.equals(myLocationMarker)) {
            if (clickedMarker.isCluster()) {
                ArrayList<T> clusterItems = new ArrayList<T>();
                // Looks up each child marker's index in markers and reads the item at that index
                // from getItems().
                for (Marker m : clickedMarker.getMarkers()) {
                    clusterItems.add(getItems().get(markers.indexOf(m)));
                }
                onClusterSelected(clusterItems);
            } else {
                int position = markers.indexOf(clickedMarker);
                final T item = getAdapter().getItem(position);

                int previousPosition = markers.indexOf(previous);
                // previous may have been removed from markers by a reload, so its icon is reset
                // only while it is still listed.
                if (previous != null && previousPosition != -1) {
                    previous.setIcon(getMarkerDescriptor(getAdapter().getItem(previousPosition), false));
                }

                clickedMarker.setIcon(getMarkerDescriptor(item, true));
                previous = clickedMarker;

                // Reuses selectedItemView as convertView; a new view from the adapter replaces the
                // old one at full width.
                View view = getAdapter().getView(position, selectedItemView, null);

                if (view != selectedItemView) {
                    viewGroup.removeView(selectedItemView);
                    viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    selectedItemView = view;
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemSelected(item);
                    }
                });

                // Hides the message and shows the item view again, since showLoading may have
                // hidden it.
                message.setVisibility(View.GONE);
                selectedItemView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    public abstract void onItemSelected(T item);

    public abstract void onClusterSelected(ArrayList<T> items);

    public abstract LatLng getLatLngFromItem(T item);

    protected abstract ArrayAdapter<T> getAdapter();

    protected abstract boolean isValidItem(T item);

    /**
     * Default icon for every item; subclasses can override it to vary the icon per item.
     */
    protected BitmapDescriptor getMarkerDescriptor(T item, boolean selected) {
        return BitmapDescriptorFactory.fromResource(selected ? R.drawable.ic_map_item_selected : R.drawable.ic_map_item_default);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers go in after the click listener and clustering are set, and the location marker
        // goes last because initMarkers clears the whole map and the camera uses the new markers
        // list.
        initMap(googleMap);
        initMarkers(googleMap);
        initMyLocationMarker(googleMap);
    }

    @Override
    protected void onNewItemsCallback(List<T> items) {
        // Without the map fragment nothing is drawn here; onMapReady draws getItems() once the map
        // exists.
        if (mapFragment != null) {
            initMap(mapFragment.getExtendedMap());
            initMarkers(mapFragment.getExtendedMap());
            initMyLocationMarker(mapFragment.getExtendedMap());
            initAdapter(items);
        }
    }

    private void initAdapter(List<T> items) {
        ArrayAdapter<T> adapter = getAdapter();
        // Turns off per-add notifications so the adapter notifies once after the whole list is in.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (T item : items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemsLoading() {
        if (mapFragment != null && mapFragment.getExtendedMap() != null) {
            // Clearing the map also removes the location marker, so it is added again, reusing the
            // Location stored in the old marker's data.
            mapFragment.getExtendedMap().clear();
            initMyLocationMarker(mapFragment.getExtendedMap());
        }
        if (markers != null) {
            markers.clear();
        }
        // Forgets the selection so a later tap or resume does not act on a marker from the old
        // list.
        previous = null;
        showLoading();
    }

    @Override
    public void onLoadingError(String errorMsg) {
        showMessage(errorMsg);
    }

    public void setMapType(int type) {
        this.mapType = type;
        // Applied at once when the map fragment exists; otherwise the next initMap call uses it.
        if (mapFragment != null) {
            initMap(mapFragment.getExtendedMap());
        }
    }

    private BitmapDescriptor getClusterMarkerDescriptor(int total) {
        // Draws on a copy so the shared base bitmap keeps no digits.
        Bitmap b = Bitmap.createBitmap(cluster);
        String text = String.valueOf(total);

        TextPaint p = new TextPaint();
        p.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
        p.setTypeface(ZalvitroTextView.getAssetTypeFace(getResources().getAssets()));
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);

        // The layout width equals the bitmap width, so ALIGN_CENTER centres the digits
        // horizontally.
        StaticLayout staticLayout = new StaticLayout(text, p, b.getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        Canvas c = new Canvas(b);
        // Centres vertically: for a 60 px bitmap and a 20 px text layout the canvas moves down (60
        // - 20) / 2 = 20 px.
        c.translate(0, (b.getHeight() - staticLayout.getHeight()) / 2);
        staticLayout.draw(c);

        return BitmapDescriptorFactory.fromBitmap(b);
    }

    private void initMap(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.setMapType(mapType);
            googleMap.setClustering(new ClusteringSettings().clusterOptionsProvider(new ClusterOptionsProvider() {
                @Override
                public ClusterOptions getClusterOptions(List<Marker> markers) {
                    // A cluster of 7 markers gets the base icon with "7" drawn on it.
                    return new ClusterOptions().icon(getClusterMarkerDescriptor(markers.size()));
                }
            }));
        }
    }

    private void initMarkers(GoogleMap googleMap) {
        if (googleMap != null && getItems() != null) {

            if (markers == null) {
                markers = new ArrayList<>();
            }
            // Clears both the list and the map first so repeated calls do not stack duplicate
            // markers; this also removes the location marker.
            markers.clear();
            googleMap.clear();

            for (T item : getItems()) {
                // Centre anchor puts the icon's middle on the item's coordinates.
                Marker marker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                                                                       .position(getLatLngFromItem(item))
                                                                       .icon(getMarkerDescriptor(item, false))
                                                                       .title(item.toString()));
                marker.setClusterGroup(CLUSTER_GROUP_ITEMS);
                markers.add(marker);
            }
            // Shows the empty-list message for zero items, otherwise the hint.
            showMessage(markers.size() == 0 ? getNoItemsMessage() : getHintMessage());
        }
    }

    protected String getNoItemsMessage() {
        return getResources().getString(R.string.items_empty);
    }

    protected String getHintMessage() {
        return getResources().getString(R.string.items_hint);
    }

    protected String getLoadingMessage() {
        return getResources().getString(R.string.items_searching);
    }

    private void initMyLocationMarker(final GoogleMap googleMap) {
        if(googleMap != null) {
            Location location = null;
            // Once a location marker exists, its stored Location is reused and no new fix is
            // requested.
            if (myLocationMarker != null) {
                location = myLocationMarker.getData();
            }
            if (location == null) {
                ((LocationBasedActivity) getActivity()).getLastLocation(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location == null) {
                            location = LocationHelper.getMyLocation(getActivity());
                        }
                        showMyLocationButton(googleMap, location);
                        updateMapCamera(googleMap, location);
                    }
                });
            }
            // Runs at once even with a null location: the button step then does nothing, while the
            // camera can still frame the markers.
            showMyLocationButton(googleMap, location);
            updateMapCamera(googleMap, location);
        }
    }

    private void showMyLocationButton(GoogleMap googleMap, Location myLocation) {
        // With showMyLocation false, no button or marker appears, so myLocationMarker stays null
        // and the my-location button click does nothing.
        if (showMyLocation && myLocation != null) {
            myLocationButton.setVisibility(View.VISIBLE);
            LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // Removes the old marker so only one location marker is on the map.
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            myLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(latLng)
                    .data(myLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_my_location))
                    .title(getString(R.string.my_location_title)));
        }
    }

    private void updateMapCamera(GoogleMap googleMap, Location myLocation) {
        // Priority: a pending mapLocation, then targetLocation, then the user's location framed
        // with the nearest marker, then the first marker, then the user's location alone; with
        // none of these the camera stays put.
        CameraUpdate cameraUpdate = null;
        if (mapLocation != null) {
            LatLng viewLocation = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(viewLocation, DEFAULT_ZOOM_LEVEL);
            mapLocation = null;
        } else if (targetLocation != null) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(targetLocation, DEFAULT_ZOOM_LEVEL);
        } else if (markers != null && !markers.isEmpty() && myLocation != null) {
            Marker nearestMarker = null;
            // distanceBetween writes the distance in metres into distance[0]; with markers at 300
            // m and 120 m, the 120 m one is kept.
            float distance[] = new float[1];
            float minDist = Float.MAX_VALUE;
            for (Marker m : markers) {
                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                        m.getPosition().latitude, m.getPosition().longitude, distance);
                if (distance[0] < minDist) {
                    minDist = distance[0];
                    nearestMarker = m;
                }
            }
            final int padding = getResources().getDimensionPixelSize(R.dimen.map_padding);
            if (nearestMarker != null) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Bounds holding both the user's position and the nearest marker, so both are on
                // screen after the move.
                LatLngBounds bounds = LatLngBounds.builder().include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).include(nearestMarker.getPosition()).build();
                // Before the map view is laid out, its size is not known yet, so use the screen size
                if (mapFragment.getView().getWidth() == 0 || mapFragment.getView().getHeight() == 0) {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                } else {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                }
            }
        } else if (markers != null && markers.size() > 0) {
            // Reached when there are markers but no location, so the camera centres on the first
            // item's marker.
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), DEFAULT_ZOOM_LEVEL);
        } else if (myLocation != null) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), DEFAULT_ZOOM_LEVEL);
        }
        if (cameraUpdate != null) {
            // moveCamera jumps without animation, unlike the my-location button.
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void showMessage(CharSequence msg) {
        message.setText(msg);
        message.setVisibility(View.VISIBLE);
        // Any message replaces the loading state, so the progress bar is hidden.
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        // message is null until onCreateView runs, and setItems(null) can arrive before that; then
        // only the data is reset.
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(getLoadingMessage());
            progressBar.setVisibility(View.VISIBLE);
            if (selectedItemView != null) {
                selectedItemView.setVisibility(View.GONE);
            }
        }
    }

    public void setTargetLocation(LatLng latLng) {
        // Only stored: it takes effect on the next updateMapCamera, which runs from
        // initMyLocationMarker.
        this.targetLocation = latLng;
    }

    public void setMapLocation(MapLocation mapLocation) {
        this.mapLocation = mapLocation;
        if (mapFragment != null && mapFragment.getExtendedMap() != null && mapLocation != null) {
            // Moves the camera at once with a null location; the mapLocation branch does not use
            // the location.
            updateMapCamera(mapFragment.getExtendedMap(), null);
        }
    }

    public void setShowMyLocation(boolean showMyLocation) {
        this.showMyLocation = showMyLocation;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

}
