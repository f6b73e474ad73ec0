/*
 * Shows one tournament's details. onCreateView fills in the name, dates, closed label, a
 * description based on the tournament type, prizes, photo rules, rules and entry limit from the
 * Tournament passed in the arguments. It also starts a child map fragment and a Picasso load for
 * the header image. The map arrives later through onMapReady, which places a centre marker and
 * waits for the first camera change to draw the radius circle and zoom to fit it. The allowed-fish
 * list is fetched in onResume while the empty view is visible. Its response listener stores the
 * fish on the tournament and inflates their rows into the ladder, using the inflater kept from
 * onCreateView.
 */
package com.zalvitro.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.zalvitro.R;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishPage;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentPrize;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.DateHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;

public class TournamentDetailsFragment extends BaseFragment implements ListenerMapFragment.OnMapReadyListener, Response.ErrorListener, GoogleMap.OnCameraChangeListener {

    /**
     * Read from the arguments in onCreate and used by every later callback; the fish response also
     * writes its allowed fish back into it.
     */
    private Tournament tournament;

    private ListenerMapFragment mapFragment;
    /**
     * Set in onMapReady before the camera listener is registered, so onCameraChange can rely on
     * it.
     */
    private GoogleMap map;

    /**
     * Visible while no fish have been shown; showAllowedFish hides it, and onResume uses its
     * visibility to decide whether to fetch.
     */
    private ViewGroup ladderEmptyView;
    /**
     * Container that the allowed-fish rows are inserted into, ahead of its last child.
     */
    private LinearLayout ladder;
    private LayoutInflater inflater;
    private LinearLayout headerWrapper;
    /**
     * Volley response callback for the request built in loadItems; it renders with the inflater
     * saved in onCreateView.
     */
    Response.Listener<FishPage> listener = new Response.Listener<FishPage>() {
        @Override
        public void onResponse(FishPage response) {
            tournament.setAllowedFish(response.getFishList());
            showAllowedFish(tournament.getAllowedFish(), inflater);
        }

    };

    public TournamentDetailsFragment() {
    }

    /**
     * onCreate reads the tournament back from these arguments under the same key, so this factory
     * is the expected way to create the fragment.
     */
    public static TournamentDetailsFragment newInstance(Tournament tournament) {
        Bundle args = new Bundle();
        args.putParcelable("tournament", tournament);
        TournamentDetailsFragment fragment = new TournamentDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tournament = getArguments().getParcelable("tournament");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tournament_details, container, false);
        // Kept because the fish list arrives later and showAllowedFish needs an inflater to build
        // its rows.
        this.inflater = inflater;
        TextView tournamentName = (TextView) view.findViewById(R.id.tournament_title);
        tournamentName.setText(tournament.getName());

        TextView tournamentDates = (TextView) view.findViewById(R.id.tournament_small_description);
        tournamentDates.setText(tournament.getPrizeDescription() + " | " +
                DateHelper.makeDateString(tournament.getStartDate(), tournament.getEndDate()));

        TextView tournamentClosed = (TextView) view.findViewById(R.id.tournament_closed);
        // The closed label shows when DateHelper.isDateSmallerThanCurrent, given the end date, the
        // current time and flag false, returns true; otherwise it is INVISIBLE, so it still keeps
        // its space in the layout.
        tournamentClosed.setVisibility(
                DateHelper.isDateSmallerThanCurrent(tournament.getEndDate(), new Date(System.currentTimeMillis()), false)
                        ? View.VISIBLE : View.INVISIBLE);

        TextView description = (TextView) view.findViewById(R.id.tournament_description);

        // For the three known type strings the description is overwritten with a localized pattern
        // filled with the tournament name; any other type keeps the description it already had,
        // and either way it is rendered as HTML.
        switch (tournament.getType()) {
            case "longest_catch":
                tournament.setDescription(getActivity().getString(R.string.tournament_details_longest_catch_pattern, tournament.getName()));
                break;
            case "biggest_bag":
                tournament.setDescription(getActivity().getString(R.string.tournament_details_biggest_bag_pattern, tournament.getName()));
                break;
            case "game_fish":
                tournament.setDescription(getActivity().getString(R.string.tournament_details_game_fish_patter, tournament.getName()));
                break;
        }
        description.setText(Html.fromHtml(tournament.getDescription()));

        TableLayout prizes = (TableLayout) view.findViewById(R.id.tournament_prizes_layout);
        TableRow prizeRow;
        TextView prizeName;
        TextView prizeDescription;
        int prizeCount = tournament.getPrizes().size();
        for (int i = 0; i < prizeCount; i++) {
            TournamentPrize prize = tournament.getPrizes().get(i);
            // Each prize gets its own horizontal row; inflating with a null parent works here
            // because the row is added to the table right after.
            prizeRow = (TableRow) inflater.inflate(R.layout.tournament_details_row_horizontal, null, false);
            prizeName = (TextView) prizeRow.findViewById(R.id.tournament_row_title);
            prizeDescription = (TextView) prizeRow.findViewById(R.id.tournament_row_description);
            prizeName.setText(prize.getName());
            prizeDescription.setText(prize.getDescription());
            prizes.addView(prizeRow);
        }

        TableLayout photoRules = (TableLayout) view.findViewById(R.id.tournament_photo_rules_layout);
        // Photo rules are listed only when the start-date check (flag true) passes; before that a
        // notice goes into the info text view and the table stays empty.
        if (DateHelper.isDateSmallerThanCurrent(tournament.getStartDate(), new Date(System.currentTimeMillis()), true)) {
            TableRow ruleRow;
            TextView ruleInfo;
            TextView ruleInfoName;
            int photoRulesCount = tournament.getPhotoRules().size();
            for (int i = 0; i < photoRulesCount; i++) {
                String photoRule = tournament.getPhotoRules().get(i);
                ruleRow = (TableRow) inflater.inflate(R.layout.tournament_details_row, null, false);
                ruleInfo = (TextView) ruleRow.findViewById(R.id.tournament_row_title);
                ruleInfoName = (TextView) ruleRow.findViewById(R.id.tournament_row_description);
                // These rows show only the description column; hiding the title with GONE lets the
                // rule text take the whole row.
                ruleInfo.setVisibility(View.GONE);
                ruleInfoName.setText(Html.fromHtml(photoRule));
                photoRules.addView(ruleRow);
            }
        } else {
            TextView ruleInfo = (TextView) view.findViewById(R.id.tournament_photo_rules_info);
            ruleInfo.setText(getString(R.string.tournament_not_ready_photo_rules));
        }

        TextView judging = (TextView) view.findViewById(R.id.tournament_judging);
        judging.setText(tournament.getJudging());

        TableLayout rules = (TableLayout) view.findViewById(R.id.tournament_rules_layout);
        TableRow ruleRow;
        TextView ruleInfo;
        TextView ruleInfoName;
        int rulesCount = tournament.getRules().size();
        for (int i = 0; i < rulesCount; i++) {
            String rule = tournament.getRules().get(i);
            ruleRow = (TableRow) inflater.inflate(R.layout.tournament_details_row, null, false);
            ruleInfo = (TextView) ruleRow.findViewById(R.id.tournament_row_title);
            ruleInfoName = (TextView) ruleRow.findViewById(R.id.tournament_row_description);
            ruleInfo.setVisibility(View.GONE);
            // General rules differ from photo rules by the orange dot and by showing their text
            // plainly rather than as HTML.
            ImageView imageView = (ImageView) ruleRow.findViewById(R.id.tournament_row_dot);
            imageView.setImageResource(R.drawable.orange_dot);
            ruleInfoName.setText(rule);
            rules.addView(ruleRow);
        }

        TextView allowedFishInfo = (TextView) view.findViewById(R.id.tournament_allowable_fish_info);
        // A zero maximum means no limit text, and the info view keeps whatever visibility the
        // layout gives it.
        if (tournament.getMaxEntriesCount() != 0) {
            allowedFishInfo.setVisibility(View.VISIBLE);
            allowedFishInfo.setText(getString(R.string.tournament_allowable_fish_max, tournament.getMaxEntriesCount()));
        }
        ladderEmptyView = (ViewGroup) view.findViewById(R.id.ladder_empty);
        ladder = (LinearLayout) view.findViewById(R.id.ladder_list);

        // The map is hosted as a child fragment so it lives with this one; the listener is set
        // before the commit so onMapReady reaches this class.
        mapFragment = ListenerMapFragment.newPreparedInstance();
        mapFragment.setListener(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.add_catch_map_fragment, mapFragment)
                .commit();

        headerWrapper = (LinearLayout) view.findViewById(R.id.tournament_header_wrapper);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                setImageBackgroundToWrapper(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Keeps a strong reference to the target so Picasso does not lose it
        headerWrapper.setTag(target);

        // This drawable is used only for its intrinsic size, so the header image is decoded at the
        // same dimensions as that cell background; if the load fails, the wrapper keeps its
        // existing background.
        Drawable requiredSizeDrawable = getActivity().getResources().getDrawable(R.drawable.tournament_cell_bg);

        Picasso.with(getActivity())
                .load(tournament.getImageUrl())
                .resize(requiredSizeDrawable.getIntrinsicWidth(), requiredSizeDrawable.getIntrinsicHeight())
                .into(target);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty view stays until the fish arrive, so a load cancelled while paused starts
        // again here.
        if (ladderEmptyView.getVisibility() == View.VISIBLE) {
            loadItems();
        }
    }

    private void setImageBackgroundToWrapper(Bitmap bitmap) {
        // Building the drawable with the wrapper's resources makes the bitmap scale for the screen
        // density.
        headerWrapper.setBackgroundDrawable(new BitmapDrawable(headerWrapper.getResources(), bitmap));
    }

    private void loadItems() {
        // Drops any pending requests in the shared queue tagged with BaseRequest.class, so
        // repeated resumes do not pile up duplicate fish requests.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        // View and sort modes come from saved preferences, defaulting to ALL and ALPHABETICAL;
        // only page 1 is requested, filtered by this tournament's id.
        FishFragment.FishViewMode fishViewMode = SharedPreferenceHelper.getFishViewMode(getActivity(), FishFragment.FishViewMode.ALL);
        FishFragment.FishSortMode fishSortMode = SharedPreferenceHelper.getFishSortMode(getActivity(), FishFragment.FishSortMode.ALPHABETICAL);
        String url = ApiHelper.getFishUrl(1, fishViewMode, fishSortMode, 0, tournament.getId());

        BaseJsonRequest<FishPage> req = new BaseJsonRequest<>(getActivity(), FishPage.class, url, listener, this);
        VolleyHelper.getQueue(getActivity()).add(req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings settings = map.getUiSettings();
        // With all gestures and controls off, the map is a static preview that the user cannot
        // move.
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);

        LatLng tournamentCentre = new LatLng(tournament.getLatitude(), tournament.getLongitude());
        // Clearing first keeps a single marker if the map is delivered again; the 0.5 anchor
        // centres the icon on the tournament point.
        map.clear();
        map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(tournamentCentre)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_item_default)));
        this.map = map;
        // The circle and zoom wait for the first camera change instead of being done here;
        // onCameraChange then unregisters itself.
        this.map.setOnCameraChangeListener(this);
    }

    /**
     * Picks the rounded top piece for the first row, the bottom piece for the last and the plain
     * middle piece otherwise. With count 3, row 0 is top, 1 is middle and 2 is bottom; with count
     * 1 the only row gets top, since the first check wins.
     */
    private int chooseBackground(int i, int count) {
        int result;
        if (i == 0) {
            result = R.drawable.bg_profile_detailed_item_top;
        } else {
            if (i == count - 1) {
                result = R.drawable.bg_profile_detailed_item_bottom;
            } else {
                result = R.drawable.bg_profile_detailed_item;
            }
        }
        return result;
    }

    private void showAllowedFish(ArrayList<Fish> listOfFish, LayoutInflater inflater) {
        ladderEmptyView.setVisibility(View.GONE);

        View view;
        Fish fish;
        LinearLayout.LayoutParams lp;
        TextView name, minSize;
        NetworkImageView imageView;

        // An empty list still hides the empty view, which leaves the ladder with no fish rows.
        int count = listOfFish.size();

        for (int i = 0; i < count; i++) {
            fish = listOfFish.get(i);
            view = inflater.inflate(R.layout.tournament_allowable_fish_item, ladder, false);
            // The Fish is stored as the tag so the click listener can read it back; on a tap, the
            // hosting activity is cast to OnFishSelectedListener.
            view.setTag(fish);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnFishSelectedListener) getActivity()).onFishSelected((Fish) v.getTag());
                }
            });

            name = (TextView) view.findViewById(R.id.fish_title);
            minSize = (TextView) view.findViewById(R.id.fish_min_size);
            imageView = (NetworkImageView) view.findViewById(R.id.fish_img);
            // Only thumbnails that parse to a URI with a host are loaded; host-less values leave
            // the image view unset.
            if (Uri.parse(fish.getThumbnail()).getHost() != null) {
                imageView.setImageUrl(fish.getThumbnail(), VolleyHelper.getImageLoader(getActivity()));
            }
            name.setText(fish.getNewName());
            minSize.setText("minimum " + fish.getTournamentMinLength() + "cm");
            view.setClickable(true);
            view.setBackgroundResource(chooseBackground(i, count));

            // Inserting at childCount - 1 keeps the ladder's last child at the end; with no
            // children the index is -1, which LinearLayout treats as append.
            ladder.addView(view, ladder.getChildCount() - 1);
        }

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng tournamentCentre = new LatLng(tournament.getLatitude(), tournament.getLongitude());
        // Unregistering first makes this run only once; the moveCamera call below changes the
        // camera again and would otherwise add another circle each time.
        this.map.setOnCameraChangeListener(null);

        Circle circle = this.map.addCircle(new CircleOptions()
                .center(tournamentCentre)
                .radius(tournament.getRadiusKm() * 1000)
                .strokeColor(Color.BLUE)
                .strokeWidth(2.0f)
                .fillColor(Color.parseColor("#662196F3")));

        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(circle.getCenter(), getZoomLevel(circle)));
    }

    /**
     * Derives a zoom that fits the circle: the radius is padded by 1/2.2 of itself, divided by
     * 230, and its base-2 log is subtracted from 16. For 1000 m that gives 1000 + 454.5 = 1454.5,
     * a scale of about 6.32, a log2 of about 2.66 and a zoom of about 13.34. Each doubling of the
     * radius lowers the zoom by one level, and a null circle gives 1.0.
     */
    public float getZoomLevel(Circle circle) {
        float zoomLevel = (float) 1.0;
        if (circle != null) {
            double radius = circle.getRadius();
            radius = radius + radius / 2.2;
            double scale = radius / 230;
            zoomLevel = (float) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }
}
