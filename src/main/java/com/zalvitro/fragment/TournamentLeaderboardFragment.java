/*
 * Shows a short leaderboard preview for one tournament. The tournament arrives as a parcelable
 * argument and is read in onAttach. When the view is created, ladderHandler resets the ladder
 * layout and queues a Volley request for page 1, with this fragment as both success and error
 * listener. onResponse renders up to five adapter rows straight into a LinearLayout instead of a
 * ListView, and may add a separately inflated row for the active user plus a divider. Tapping the
 * more button asks the hosting activity, cast to OnRecordSelectedListener, to open the full
 * leaderboard.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.TournamentLadderAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.TournamentLeaderboardUser;
import com.zalvitro.entity.TournamentsLeaderboardPage;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays ladder for selected tournament.
 *
 */
public class TournamentLeaderboardFragment extends BaseFragment implements Response.Listener<TournamentsLeaderboardPage>,
        Response.ErrorListener, OnImageSelectedListener, View.OnClickListener {

    public static final String USER_ID = "user_id";

    /**
     * Tag set on the leaderboard request so it can be matched by tag on the Volley queue.
     */
    private static final String REQUEST_LADDER_TAG = "request_fish_ladder_tag";
    /**
     * Count of adapter rows inserted at the top of the ladder before the loop in onResponse stops
     * at the next row.
     */
    private static final int DISPLAY_LADDER_MAX_COUNT = 5;

    /**
     * Tournament for which show ladder
     */
    private Tournament tournament;

    /**
     * Loading indicator.
     */
    private View progressBar;

    /**
     * Holds the static children ladderEmptyView, ladderMore and ladderDivider plus the rows added
     * by onResponse; clearLadder removes only the added rows.
     */
    private LinearLayout ladder;

    private View ladderDivider;

    private Button ladderMore;

    /**
     * These views belong to selfRank, not to the fragment's root layout, and are filled only when
     * the response carries an active user.
     */
    private NetworkImageView image;
    private TextView position;
    private TextView name;
    private TextView value;
    private TextView valueInfo;
    private TextView finalValue;
    private TextView valuePoints;

    /**
     * Type of the tournament, decides how ladder values are displayed.
     */
    private String tournamentType;

    // Leaderboards
    private boolean pageLoading;
    private ProgressBar ladderEmptyProgress;
    private TextView ladderEmptyText;
    private ViewGroup ladderEmptyView;

    private TournamentLadderAdapter adapter;
    private ImageLoader loader;

    /**
     * Row inflated once in onCreateView for the active user; it joins the ladder only when that
     * user ranks below the rows that are shown.
     */
    private View selfRank;

    /**
     * Creates fragment that shows the ladder for the given tournament.
     *
     * @return new instance of TournamentLeaderboardFragment
     */
    public static TournamentLeaderboardFragment newInstance(Tournament tournament) {
        // The key "tournament" must match the one read in onAttach, so instances need to be built
        // through this method.
        Bundle args = new Bundle();
        args.putParcelable("tournament", tournament);
        TournamentLeaderboardFragment f = new TournamentLeaderboardFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is checked before super.onAttach so a wrong activity fails right away.
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }
        super.onAttach(activity);
        // The arguments bundle must hold the tournament, because its type is read immediately.
        tournament = getArguments().getParcelable("tournament");
        tournamentType = tournament.getType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts in "longest_catch" mode, but ladderHandler switches it to the real
        // tournament type before any row is built.
        adapter = new TournamentLadderAdapter(getActivity(), "longest_catch", null, tournament);
        loader = VolleyHelper.getImageLoader(getActivity());
        // Pagination is off because only page 1 is ever requested and at most a handful of rows
        // are drawn.
        adapter.setPaginationEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tournament_leaderboard, container, false);
        ladderEmptyText = (TextView) v.findViewById(R.id.ladder_empty_text);
        ladderMore = (Button) v.findViewById(R.id.ladder_more);
        ladderEmptyView = (ViewGroup) v.findViewById(R.id.ladder_empty);
        ladderEmptyProgress = (ProgressBar) v.findViewById(R.id.ladder_empty_progress);
        ladder = (LinearLayout) v.findViewById(R.id.ladder_list);
        ladderDivider = v.findViewById(R.id.ladder_divider);

        // Inflated with the container only to supply layout params (attach is false), so
        // onResponse can add it to the ladder later.
        selfRank = inflater.inflate(R.layout.tournament_leaderboard_list_item, container, false);
        image = (NetworkImageView) selfRank.findViewById(R.id.tournament_ladder_img);
        position = (TextView) selfRank.findViewById(R.id.tournament_ladder_position);
        name = (TextView) selfRank.findViewById(R.id.tournament_ladder_name);
        value = (TextView) selfRank.findViewById(R.id.tournament_ladder_value);
        finalValue = (TextView) selfRank.findViewById(R.id.tournament_ladder_final_value);
        valueInfo = (TextView) selfRank.findViewById(R.id.tournament_ladder_info);
        valuePoints = (TextView) selfRank.findViewById(R.id.tournament_ladder_points);

        progressBar = v.findViewById(android.R.id.progress);
        // Must run after every view above is bound, since it changes their visibility and the
        // response callback writes to them.
        ladderHandler();
        return v;
    }

    /**
     * Resets the ladder view and requests the first leaderboard page.
     */
    private void ladderHandler() {
        // The type is re-read and pushed to the adapter so rows are formatted for this tournament.
        tournamentType = tournament.getType();
        adapter.setMode(tournamentType);
        // Removes rows left from an earlier load so they are not shown twice.
        clearLadder();

        // The loading state shown here stays until onResponse replaces it with rows or with the
        // no-results text.
        ladderMore.setVisibility(View.GONE);
        ladderEmptyView.setVisibility(View.VISIBLE);
        ladderEmptyProgress.setVisibility(View.VISIBLE);
        ladderEmptyText.setVisibility(View.VISIBLE);
        ladderEmptyText.setText(R.string.loading);
        ladderDivider.setVisibility(View.GONE);

        ladderMore.setOnClickListener(this);
        // Always page 1; the full list opens elsewhere through the more button.
        String url = ApiHelper.getTournamentLeaderboardUrl(tournament.getId(), 1);
        BaseJsonRequest<TournamentsLeaderboardPage> r = new BaseJsonRequest<>(getActivity(),
                TournamentsLeaderboardPage.class, url, this, this);
        r.setTag(REQUEST_LADDER_TAG);
        VolleyHelper.getQueue(getActivity()).add(r);
    }

    private void clearLadder() {
        // Children are copied first because removing views while indexing would shift the indices.
        // List.remove(Object) then drops the three static views from the copy so they stay in the
        // layout.
        List<View> child = new ArrayList<>();
        for (int i = 0; i < ladder.getChildCount(); i++) {
            child.add(ladder.getChildAt(i));
        }
        child.remove(ladderEmptyView);
        child.remove(ladderMore);
        child.remove(ladderDivider);
        for (View v : child) {
            ladder.removeView(v);
        }
    }


    /**
     * Writes the self-rank row's texts according to tournamentType; a null user or an unknown type
     * leaves the row unchanged. tournamentType must be non-null, because switching on a null
     * String throws NullPointerException.
     */
    private void setValue(TournamentLeaderboardUser activeUser) {
        if (activeUser != null) {
            switch (tournamentType) {
                case "longest_catch":
                    // value and valueInfo both show the catch date, and finalValue shows the
                    // caught length with a cm label.
                    value.setText(DateHelper.makeDateStringLadder(activeUser.getLeaderboardCatchDate()));
                    valueInfo.setText(DateHelper.makeDateStringLadder(activeUser.getLeaderboardCatchDate()));
                    finalValue.setText(activeUser.getLeaderboardLengthCaught() + "");
                    valuePoints.setText(value.getContext().getString(R.string.tournament_leaderboard_longest_pattern_cm));
                    break;

                case "biggest_bag":
                    // Both texts show the catch count through the biggest-bag pattern, while
                    // finalValue still shows the caught length.
                    value.setText(value.getContext().getString(R.string.tournament_leaderboard_biggest_bag_pattern,
                            activeUser.getLeaderboardCatchesCount()));
                    valueInfo.setText(value.getContext().getString(R.string.tournament_leaderboard_biggest_bag_pattern,
                            activeUser.getLeaderboardCatchesCount()));
                    finalValue.setText(activeUser.getLeaderboardLengthCaught() + "");
                    valuePoints.setText(value.getContext().getString(R.string.tournament_leaderboard_longest_pattern_cm));
                    break;

                case "game_fish":
                    // Only value is hidden, valueInfo is left as it was, and finalValue shows the
                    // catch count.
                    value.setVisibility(View.GONE);
                    finalValue.setText(activeUser.getLeaderboardCatchesCount() + "");
                    valuePoints.setText(value.getContext().getString(R.string.tournament_leaderboard_biggest_bag_catches));
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The flag is cleared before the base class handles the error, mirroring onResponse.
        pageLoading = false;
        super.onErrorResponse(error);
    }

    /**
     * Picks the rounded top, bottom or middle drawable. With count 6: position 0 gets top, 5 gets
     * bottom, and 1–4 get middle; with count 1 the first test wins, so position 0 gets top.
     */
    private int chooseBackground(int position, int count) {
        int background;
        if (position == 0) {
            background = R.drawable.bg_profile_detailed_item_top;
        } else if (position == count - 1) {
            background = R.drawable.bg_profile_detailed_item_bottom;
        } else {
            background = R.drawable.bg_profile_detailed_item;
        }
        return background;
    }

    @Override
    public void onResponse(TournamentsLeaderboardPage result) {
        pageLoading = false;
        TournamentLeaderboardUser currentUser = result.getActiveUser();
        int count;

        // The separate self row is used only below the shown rows, for example position 7 gives
        // true and position 6 gives false.
        boolean activeUserShow = currentUser != null && currentUser.getLeaderboardPosition() > DISPLAY_LADDER_MAX_COUNT + 1;

        // The self row is filled whenever an active user exists, even if it is never added to the
        // ladder.
        if (currentUser != null) {
            image.setImageUrl(currentUser.getProfilePicture(), loader);
            image.setDefaultImageResId(R.drawable.ic_profile_no_picture);

            position.setText(currentUser.getLeaderboardPosition() + "");
            name.setText(currentUser.getName());
            setValue(currentUser);
        }

        if (result.getCount() != 0) {

            // The active user is appended before addPage, so the adapter count includes it. The
            // loop bound below subtracts one so it is not drawn as an ordinary last row.
            if (result.getActiveUser() != null && result.getActiveUser() != null) {
                result.getItems().add(result.getActiveUser());
            }

            ladderEmptyView.setVisibility(View.GONE);
            ladderMore.setVisibility(View.VISIBLE);

            // Clearing first leaves the adapter holding only this page.
            adapter.clear();
            adapter.addPage(result);
            count = adapter.getCount();

            boolean showDots = false;

            // Example: eight leaderboard users plus an active user give count 9, so the loop
            // covers i 0..7 and breaks at i 5.
            for (int i = 0; i < count - (currentUser != null ? 1 : 0); i++) {

                // A null convertView gives a fresh view on each call, which is needed because each
                // one is added to the ladder as its own child.
                View v = adapter.getView(i, null, ladder);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onClick(v);
                    }
                });

                v.setClickable(true);
                // count here includes any appended active user.
                v.setBackgroundResource(chooseBackground(i, count));

                if (i < DISPLAY_LADDER_MAX_COUNT) {
                    // The first five rows go in at indices 0..4, ahead of the static children.
                    ladder.addView(v, i);
                } else {
                    showDots = true;
                    if (activeUserShow) {
                        // The self row is inserted just before the last child.
                        ladder.addView(selfRank, ladder.getChildCount() - 1);
                    } else {
                        // The sixth row is inserted two positions from the end. When the page has
                        // exactly six leaderboard users nothing is hidden, so the dots are
                        // cancelled.
                        ladder.addView(v, ladder.getChildCount() - 2);
                        if (result.getLeaderboardUsers().size() == DISPLAY_LADDER_MAX_COUNT + 1) {
                            showDots = false;
                        }
                    }
                    break;
                }
            }

            // The divider marks that rows between the shown ones and the end are hidden.
            if (showDots) {
                ladderDivider.setVisibility(View.VISIBLE);
            }

        } else {
            // A count of zero swaps the loading spinner for the no-results text and hides the more
            // button.
            ladderEmptyView.setVisibility(View.VISIBLE);
            ladderEmptyProgress.setVisibility(View.GONE);
            ladderMore.setVisibility(View.GONE);
            ladderEmptyText.setText(R.string.leaderboard_no_results);
        }
    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivityWithReport(getActivity(), url);
    }

    @Override
    public void onClick(View v) {
        // The more button is routed to the host activity; any other view is passed to the adapter.
        switch (v.getId()) {
            case R.id.ladder_more:
                ((OnRecordSelectedListener) getActivity()).onShowTournamentLeaderboardClicked(tournament);
                break;
            default:
                adapter.onClick(v);
                break;
        }
    }

}
