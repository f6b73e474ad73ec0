/*
 * Lets the user pick a map location by panning the map under a fixed crosshair. The map lives in a
 * ListenerMapFragment that is added in onActivityCreated. Once it is ready, the crosshair appears,
 * a my-location marker is placed and the camera moves to the target location or to the user. Every
 * camera change then shows the centre coordinates in a title, may draw or move a circle, and
 * reports the centre to the host activity. The host must be both a LocationBasedActivity and an
 * OnLocationSelectedListener, and the fragment must be created with arguments.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Tournament;
import com.zalvitro.fragment.listener.OnLocationSelectedListener;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.util.LocationHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PickerMapFragment extends Fragment implements ListenerMapFragment.OnMapReadyListener,
        GoogleMap.OnCameraChangeListener {

    public static final String ARG_TARGET_LOCATION = "targetLocation";

    public static final String ARG_DRAW_CIRCLE = "drawCircle";

    private View crossVertical;
    private View crossHorizontal;
    private View myLocationButton;
    private ListenerMapFragment mapFragment;
    private TextView locationTitle;
    private Marker myLocationMarker;
    private Circle circle;

    private int mapType = 1;

    private LatLng targetLocation;
    private DecimalFormat locationFormat;
    private String titleFormat;
    private Tournament tournament;
    /**
     * True when a tournament argument was supplied. This makes drawCircle centre a fixed circle on
     * the tournament instead of following the camera.
     */
    private boolean fromTournament;
    private boolean drawCircle;

    public static PickerMapFragment newInstance(LatLng targetLocation) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TARGET_LOCATION, targetLocation);

        PickerMapFragment fr = new PickerMapFragment();
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(getActivity() instanceof LocationBasedActivity)) {
            throw new IllegalStateException("Activity must implement " +
                    LocationBasedActivity.class.getSimpleName());
        }

        if (!(getActivity() instanceof OnLocationSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnLocationSelectedListener.class.getSimpleName());
        }

        // getArguments() must be non-null, as newInstance ensures. newInstance does not set
        // ARG_DRAW_CIRCLE, so the flag defaults to false unless the caller adds it.
        targetLocation = getArguments().getParcelable(ARG_TARGET_LOCATION);
        drawCircle = getArguments().getBoolean(ARG_DRAW_CIRCLE);

        // Read under a literal key. A missing value leaves tournament null and fromTournament
        // false.
        tournament = getArguments().getParcelable("tournament");
        fromTournament = (tournament != null);

        titleFormat = getString(R.string.location_format);
        locationFormat = new DecimalFormat(getString(R.string.point_format));
        // DOWN truncates toward zero instead of rounding. With four fraction digits, 12.34567
        // shows as 12.3456 and -12.34567 as -12.3456.
        locationFormat.setRoundingMode(RoundingMode.DOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_map, container, false);

        crossVertical = view.findViewById(R.id.pick_map_cross_vertical);
        crossHorizontal = view.findViewById(R.id.pick_map_cross_horizontal);
        locationTitle = (TextView) view.findViewById(R.id.pick_map_location_title);
        myLocationButton = view.findViewById(R.id.pick_map_my_location_btn);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the map fragment exists and a my-location marker
                // has been placed. The jump uses the same 15.5 zoom as updateMapCamera.
                if (mapFragment != null && myLocationMarker != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                            myLocationMarker.getPosition(), 15.5f);
                    mapFragment.getMap().animateCamera(cu);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adds the inner map fragment only once per instance, so later activity-created calls
        // reuse the existing one and its listener.
        if (mapFragment == null) {
            mapFragment = ListenerMapFragment.newPreparedInstance();
            mapFragment.setListener(this);

            getFragmentManager().beginTransaction()
                    .replace(R.id.pick_map, mapFragment)
                    .commit();
        }
    }

    // ---------- OnMapReadyListener ---------- //
    @Override
    public void onMapReady(GoogleMap map) {
        // The crosshair stays hidden until a map exists, so it never floats over an empty area.
        crossVertical.setVisibility(View.VISIBLE);
        crossHorizontal.setVisibility(View.VISIBLE);

        map.setOnCameraChangeListener(this);

        initMap(map);
        initMyLocationMarker(map);
    }

    private void initMap(GoogleMap map) {
        if (map != null) {
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.setMapType(mapType);
        }
    }

    private void initMyLocationMarker(final GoogleMap map) {
        if (map != null) {
            Location location = null;

            // A marker placed earlier keeps its Location as data. When that data is present, it is
            // reused instead of asking the activity again.
            if (myLocationMarker != null) {
                location = myLocationMarker.getData();
            }

            if (location == null) {
                ((LocationBasedActivity) getActivity()).getLastLocation(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Location location1 = location;

                        if (location1 == null) {
                            location1 = LocationHelper.getMyLocation(getActivity());
                        }

                        showMyLocationButton(map, location1);
                        updateMapCamera(map);
                    }
                });
            }

            // Runs right away with whatever location is known. For null, showMyLocationButton does
            // nothing and the camera moves only when a target location is set.
            showMyLocationButton(map, location);
            updateMapCamera(map);
        }
    }

    private void drawCircle(LatLng location){
        if (mapFragment != null && mapFragment.getExtendedMap() != null) {
            if (drawCircle) {
                if (circle == null) {
                    // A tournament circle uses the tournament's own centre and radius, converted
                    // from kilometres to metres (2 km becomes 2000 m). It ignores the camera
                    // centre passed in.
                    if (fromTournament) {
                        circle = mapFragment.getExtendedMap()
                                .addCircle(new CircleOptions()
                                        .center(new LatLng(tournament.getLatitude(), tournament.getLongitude()))
                                        .radius(tournament.getRadiusKm() * 1000)
                                        .strokeColor(Color.BLUE)
                                        .strokeWidth(2)
                                        .fillColor(Color.parseColor("#662196F3")));
                        // Fits the tournament circle into view. This camera move fires
                        // onCameraChange again, which then finds the circle already set and leaves
                        // it in place.
                        mapFragment.getExtendedMap()
                                .moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        circle.getCenter(),
                                        getZoomLevel(circle)));

                    } else {
                        circle = mapFragment.getExtendedMap()
                                .addCircle(new CircleOptions()
                                        .center(location)
                                        .radius(400)
                                        .fillColor(getResources().getColor(R.color.map_circle))
                                        .strokeWidth(getResources().getDimension(R.dimen.map_border))
                                        .strokeColor(getResources().getColor(R.color.map_circle_border)));
                    }
                } else {
                    // Only the 400 m picker circle follows the crosshair. The tournament circle
                    // stays fixed.
                    if (!fromTournament) {
                        circle.setCenter(location);
                    }
                }
            }
        }
    }

    /**
     * Pads the radius by 1/2.2 of itself, then subtracts log2(radius / 500) from 16, so each
     * doubling of the radius lowers the zoom by one. For 1000 m: 1000 + 454.5 = 1454.5, scale
     * 2.909, log2 ≈ 1.54, zoom ≈ 14.46. A null circle gives zoom 1.
     */
    public float getZoomLevel(Circle circle) {
        float zoomLevel = 1f;
        if (circle != null){
            double radius = circle.getRadius();
            radius = radius + radius / 2.2;
            double scale = radius / 500;
            zoomLevel =(float) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    private void showMyLocationButton(GoogleMap map, Location myLocation) {
        if (myLocation != null) {
            myLocationButton.setVisibility(View.VISIBLE);
            LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

            // Removing the old marker first keeps a single my-location marker. The new marker
            // carries the Location that initMyLocationMarker and updateMapCamera read back.
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }

            myLocationMarker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(latLng)
                    .data(myLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_my_location))
                    .title(getString(R.string.my_location_title)));
        }
    }

    private void updateMapCamera(GoogleMap map) {
        CameraUpdate cu = null;

        // A target whose latitude or longitude is exactly zero counts as unset. Otherwise the
        // target wins over the user's location, with a wider 13.3 zoom when a circle will be
        // drawn.
        if ((targetLocation != null) && (targetLocation.latitude != 0) && (targetLocation.longitude != 0)) {
            cu = CameraUpdateFactory.newLatLngZoom(targetLocation, drawCircle
                    ? 13.3f
                    : 15.5f);

        } else if (myLocationMarker != null) {
            Location location = myLocationMarker.getData();

            cu = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    15.5f);
        }

        if (cu != null) {
            map.moveCamera(cu);
        }
    }
    // ---------- /OnMapReadyListener ---------- //

    // ---------- OnCameraChangeListener ---------- //
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;

        String latitude = locationFormat.format(latLng.latitude);
        String longitude = locationFormat.format(latLng.longitude);
        locationTitle.setText(String.format(titleFormat, latitude, longitude));

        // Runs before the listener call, so the circle has already moved to the centre that is
        // reported.
        drawCircle(latLng);

        ((OnLocationSelectedListener) getActivity()).onLocationSelected(latLng);
    }
    // ---------- /OnCameraChangeListener ---------- //

}
