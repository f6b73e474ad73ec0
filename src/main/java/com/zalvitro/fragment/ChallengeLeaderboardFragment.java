/*
 * Shows the top of a round's leaderboard in a LinearLayout filled by hand: a title header, up to
 * five ranked rows made by the adapter, then either a sixth row or the current user's own rank
 * row. onCreateView inflates the views and calls ladderHandler, which clears old rows, shows the
 * loading state and requests page 1; onResponse then fills the ladder. The "more" button hands the
 * round to the activity's OnRecordSelectedListener. Rows open entries screens through the adapter,
 * or for the self row through a DetailedActivity intent. The host activity must also implement
 * OnImageSelectedListener, which onAttach checks.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.DetailedActivity;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.ChallengeLadderAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.ChallengeLeaderboardPage;
import com.zalvitro.entity.ChallengeLeaderboardUser;
import com.zalvitro.entity.Round;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying leaderboard for {@link Round}
 */
public class ChallengeLeaderboardFragment
        extends BaseFragment
        implements
        Response.Listener<ChallengeLeaderboardPage>,
        Response.ErrorListener,
        OnImageSelectedListener,
        View.OnClickListener {

    public static final String ROUND = "round";
    /**
     * These belong to the separate self-rank row, not to the adapter's rows.
     */
    private TextView position, name, finalValue, valuePoints;
    private NetworkImageView image;
    private ImageLoader loader;
    private LinearLayout ladder;
    private ProgressBar ladderEmptyProgress;
    private TextView ladderEmptyText;
    private boolean pageLoading;
    private ChallengeLadderAdapter adapter;
    private Button ladderMore;
    private Round round;
    private ViewGroup ladderEmptyView;
    private View ladderDivider;
    private View progressBar;
    private static final String REQUEST_LADDER_TAG = "request_fish_ladder_tag";
    /**
     * The number of top rows always shown. The self row appears only for positions beyond
     * DISPLAY_LADDER_MAX_COUNT + 1.
     */
    private static final int DISPLAY_LADDER_MAX_COUNT = 5;
    private View selfRank;
    private View header;
    /**
     * One slot per challenge, indexed by challenge number minus one, so numbers must be 1 to 4 or
     * setValue throws ArrayIndexOutOfBoundsException.
     */
    private View[] chal = new View[4];
    private ImageView[] cup = new ImageView[4];

    public static ChallengeLeaderboardFragment newInstance(Round round) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ROUND, round);
        ChallengeLeaderboardFragment fragment = new ChallengeLeaderboardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so a wrong host fails at once rather than later at image
        // selection.
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException(
                    "Activity must implement "
                            + OnImageSelectedListener.class.getSimpleName());
        }
        super.onAttach(activity);
        // Read here because onCreate (adapter) and onCreateView (title, request URL) both use
        // round.
        round = getArguments().getParcelable(ROUND);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ChallengeLadderAdapter(getActivity(), null, round);
        loader = VolleyHelper.getImageLoader(getActivity());
        // Only page 1 is ever requested, in ladderHandler.
        adapter.setPaginationEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_challenge_leaderboard,
                container,
                false);
        ladderEmptyText = (TextView) view.findViewById(R.id.ladder_empty_text);
        ladderMore = (Button) view.findViewById(R.id.ladder_more);
        ladderEmptyView = (ViewGroup) view.findViewById(R.id.ladder_empty);
        ladderEmptyProgress = (ProgressBar) view
                .findViewById(R.id.ladder_empty_progress);
        ladder = (LinearLayout) view.findViewById(R.id.ladder_list);
        ladderDivider = view.findViewById(R.id.ladder_divider);

        //Self rank block

        selfRank = inflater.inflate(R.layout.challenge_leaderboard_list_item, container, false);

        // The self-rank row inflated just above is not attached to anything; onResponse adds it to
        // the ladder only when the current user ranks too low for the top rows.
        image = (NetworkImageView) selfRank.findViewById(R.id.challenge_ladder_img);
        position = (TextView) selfRank.findViewById(R.id.challenge_ladder_position);
        name = (TextView) selfRank.findViewById(R.id.challenge_ladder_name);
        chal[0] = selfRank.findViewById(R.id.chal0);
        chal[1] = selfRank.findViewById(R.id.chal1);
        chal[2] = selfRank.findViewById(R.id.chal2);
        chal[3] = selfRank.findViewById(R.id.chal3);
        cup[0] = (ImageView) selfRank.findViewById(R.id.cup0);
        cup[1] = (ImageView) selfRank.findViewById(R.id.cup1);
        cup[2] = (ImageView) selfRank.findViewById(R.id.cup2);
        cup[3] = (ImageView) selfRank.findViewById(R.id.cup3);
        finalValue = (TextView) selfRank.findViewById(R.id.challenge_ladder_final_value);
        valuePoints = (TextView) selfRank.findViewById(R.id.challenge_ladder_points);

        progressBar = view.findViewById(android.R.id.progress);
        // Inflated with ladder as parent only for layout params; onResponse inserts it at index 0.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.challenge_leaderboard_list_header, ladder, false);
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.leaderbord_title_pattern, round.getNumber()));
        ladderHandler();
        return view;
    }

    /**
     * Puts the ladder into its loading state (more button and divider hidden, progress with
     * loading text) before requesting page 1.
     */
    private void ladderHandler() {
        clearLadder();
        ladderMore.setVisibility(View.GONE);
        ladderEmptyView.setVisibility(View.VISIBLE);
        ladderEmptyProgress.setVisibility(View.VISIBLE);
        ladderEmptyText.setVisibility(View.VISIBLE);
        ladderEmptyText.setText(R.string.loading);
        ladderDivider.setVisibility(View.GONE);

        ladderMore.setOnClickListener(this);

        String url = ApiHelper.getChallengeLeaderboardUrl(round.getId(), 1);
        BaseJsonRequest<ChallengeLeaderboardPage> request = new BaseJsonRequest<ChallengeLeaderboardPage>(getActivity(), ChallengeLeaderboardPage.class, url, this, this);
        request.setTag(REQUEST_LADDER_TAG);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    /**
     * Children are gathered first because removing by index while counting up would skip views.
     * The empty view, the more button and the divider stay, and all other children go, header and
     * self row included.
     */
    private void clearLadder() {
        List<View> child = new ArrayList<View>();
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
     * Shows the total points and, for each challenge, either a cup in place of its placeholder or
     * the placeholder alone. For example, challenge 3 with prize "silver" hides chal[2] and shows
     * cup[2] with the silver image. A null prize string throws in the switch.
     */
    private void setValue(ChallengeLeaderboardUser user) {
        if (user != null) {
            finalValue.setText("" + user.getPointsTotal());
            if (user.getChallenges() != null) {
                for (Challenge chall : user.getChallenges()) {
                    switch (chall.getUserPrize()) {
                        case "gold":
                            chal[chall.getNumber() - 1].setVisibility(View.GONE);
                            cup[chall.getNumber() - 1].setImageResource(R.drawable.cup_gold);
                            cup[chall.getNumber() - 1].setVisibility(View.VISIBLE);
                            break;
                        case "silver":
                            chal[chall.getNumber() - 1].setVisibility(View.GONE);
                            cup[chall.getNumber() - 1].setImageResource(R.drawable.cup_silver);
                            cup[chall.getNumber() - 1].setVisibility(View.VISIBLE);
                            break;
                        case "bronze":
                            chal[chall.getNumber() - 1].setVisibility(View.GONE);
                            cup[chall.getNumber() - 1].setImageResource(R.drawable.cup_bronze);
                            cup[chall.getNumber() - 1].setVisibility(View.VISIBLE);
                            break;
                        default:
                            chal[chall.getNumber() - 1].setVisibility(View.VISIBLE);
                            cup[chall.getNumber() - 1].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clears the flag, then leaves the rest of the error handling to BaseFragment.
        pageLoading = false;
        super.onErrorResponse(error);
    }

    /**
     * The last index gets the bottom background. With count 6, i = 5 gets the bottom image and 0
     * to 4 get the plain one.
     */
    private int chooseBackground(final int i, final int count) {
        int bgRes;
        if (i == count - 1) {
            bgRes = R.drawable.bg_profile_detailed_item_bottom;
        } else {
            bgRes = R.drawable.bg_profile_detailed_item;
        }
        return bgRes;
    }

    @Override
    public void onResponse(ChallengeLeaderboardPage response) {
        pageLoading = false;
        final ChallengeLeaderboardUser currentUser = response.getActiveUser();
        // Positions 1 to 6 can appear as normal rows, so the separate self row is needed only
        // beyond that. Position 9 shows it; position 6 does not.
        boolean activeUserShow = currentUser != null
                && currentUser.getLeaderboardPosition() > DISPLAY_LADDER_MAX_COUNT + 1;

        if (currentUser != null) {
            image.setImageUrl(currentUser.getProfilePicture(), loader);
            image.setDefaultImageResId(R.drawable.ic_profile_no_picture);
            position.setText(String.valueOf(currentUser.getLeaderboardPosition()));
            name.setText(currentUser.getName());
            setValue(currentUser);
            // The intent carries no argument bundle, so ChallengeLeaderboardEntriesFragment takes
            // round and user from these extras.
            selfRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startIntent = DetailedActivity.getLaunchIntent(getActivity(), ChallengeLeaderboardEntriesFragment.class, null, currentUser.getName(), true);
                    startIntent.putExtra("round", round);
                    startIntent.putExtra("user", currentUser);
                    getActivity().startActivity(startIntent);
                }
            });
        }
        // With no users, the no-results message replaces the loading progress. The self row is
        // filled above but not added.
        if (response.getUsers().size() == 0) {
            ladderEmptyView.setVisibility(View.VISIBLE);
            ladderEmptyProgress.setVisibility(View.GONE);
            ladderMore.setVisibility(View.GONE);
            ladderEmptyText.setText(R.string.leaderboard_no_results);
        } else {
            if (response.getActiveUser() != null) {
                // The active user is appended last, and the loop below stops one short when
                // currentUser is set, so that entry is not drawn as a normal row.
                response.getUsers().add(response.getActiveUser());
            }
            ladderEmptyView.setVisibility(View.GONE);
            ladderMore.setVisibility(View.VISIBLE);

            // Clearing first makes the rows reflect only this response.
            adapter.clear();
            adapter.addPage(response);
            int count = adapter.getCount();
            for (int i = 0; i < count - (currentUser != null ? 1 : 0); i++) {

                // No convertView is passed because each row stays in the ladder permanently.
                View view = adapter.getView(i, null, ladder);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adapter.onClick(v);
                    }
                });
                view.setClickable(true);

                view.setBackgroundResource(chooseBackground(i, count));
                if (i < DISPLAY_LADDER_MAX_COUNT) {
                    // Top rows go in order from index 1; the header moves to index 0 after the
                    // loop.
                    ladder.addView(view, i + 1);
                }  else {
                    // Reached only at i == 5. The self row goes just above the last child, or the
                    // sixth normal row goes two above it. The break caps the ladder at six
                    // entries.
                    if (activeUserShow) {
                        ladderDivider.setVisibility(View.VISIBLE);
                        ladder.addView(selfRank, ladder.getChildCount() - 1);
                    } else {
                        ladderDivider.setVisibility(View.GONE);
                        ladder.addView(view, ladder.getChildCount() - 2);
                    }
                    break;
                }
            }
            // A view that still has a parent cannot be added again, so the header is removed
            // before being placed first.
            ladder.removeView(header);
            ladder.addView(header, 0);
        }
    }

    @Override
    public void onImageSelected(String imageUrl) {
        ImageViewActivity.launchActivityWithReport(getActivity(), imageUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The more button opens the full leaderboard through the activity; other clicks go to
            // the adapter.
            case R.id.ladder_more:
                ((OnRecordSelectedListener) getActivity()).
                        onShowChallengeLeaderboardClicked(round);
                break;
            default:
                adapter.onClick(view);
        }
    }
}
