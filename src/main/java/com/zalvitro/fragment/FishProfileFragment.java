/*
 * Displays a fish species profile: name, image, catch, follower and spot counts, a short
 * leaderboard, and a follow toggle in the action bar. The fish comes in through the fragment
 * arguments, and updateUi fills the views from it each time the fragment resumes. updateUi also
 * sends a single profile request; its result enables the bag-limit and where-to-fish buttons and
 * can reveal the challenge block. The sort radio group drives leaderboard requests, whose rows are
 * built through LadderAdapter and inserted into a LinearLayout. The follow checkbox changes the
 * fish right away, sends a request, and reverses the change if that request fails.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.LadderAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishProfile;
import com.zalvitro.entity.LadderPage;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.FollowFishRequest;
import com.zalvitro.span.TypefaceCustomSpan;
import com.zalvitro.util.AdHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.ZalvitroTextView;

import java.util.ArrayList;
import java.util.List;

public class FishProfileFragment extends Fragment implements Response.Listener<FishProfile>, Response.ErrorListener, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle key for the Fish parcelable that newInstance writes and onAttach reads back.
     */
    public static final String ARG_FISH = "fish";

    /**
     * Volley tag for the profile request, so onPause can cancel it as a group.
     */
    private static final String REQUEST_FISH_PROFILE = "request_fish_profile";
    /**
     * Volley tag for leaderboard requests, so a new sort cancels any earlier one still in flight.
     */
    private static final String REQUEST_LADDER_TAG = "request_fish_ladder_tag";

    /**
     * Leaderboard rows with index 0 to 4 are always shown; a later row appears only if it belongs
     * to the current user.
     */
    private static final int DISPLAY_LADDER_MAX_COUNT = 5;

    private TextView name;
    private TextView scientificName;
    private NetworkImageView img;
    private Button fishCatches;
    private Button fishFollowers;
    private Button fishSpots;
    private LinearLayout ladder;
    /**
     * Loading or result message shown inside ladderEmptyView while the ladder has no rows.
     */
    private TextView ladderEmptyText;
    private RadioGroup filter;
    private Button ladderMore;
    private Button bagLimits;
    private Button whereToFish;
    private View ladderDivider;
    private View adsView;
    private View challengeBtn;
    /**
     * Stays null until onPrepareOptionsMenu runs, which is why updateUi checks it before touching
     * it.
     */
    private CheckBox favCheckBox;

    private Fish fish;
    /**
     * Leaderboard sort code chosen in the radio group: 1 biggest, 2 heaviest, 3 catches. It is
     * passed both to the adapter and to the full leaderboard screen.
     */
    private int sort;

    /**
     * Stops updateUi from queueing a second profile request while one is pending; both profile
     * callbacks and onPause clear it.
     */
    private boolean fishRequestRunning;
    /**
     * Stays null until the profile request succeeds; buttons that read from it are disabled until
     * then.
     */
    private FishProfile fishProfile;
    private ViewGroup ladderEmptyView;
    private ProgressBar ladderEmptyProgress;
    /**
     * Used only to create row views through getView for the ladder LinearLayout, never as a list's
     * adapter.
     */
    private LadderAdapter adapter;

    /**
     * While true, further follow toggles are ignored, so only one follow request is ever in
     * flight.
     */
    private boolean followingRequestRunning;

    /**
     * The fish is passed through arguments rather than a constructor, so it survives when the
     * system recreates the fragment.
     */
    public static FishProfileFragment newInstance(final Fish fish) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_FISH, fish);
        final FishProfileFragment fragment = new FishProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }
        if(!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnProfileSelectedListener.class.getSimpleName());
        }
        if(!(activity instanceof OnRecordSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnRecordSelectedListener.class.getSimpleName());
        }
        if(!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
        }
        fish = getArguments().getParcelable(ARG_FISH);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new LadderAdapter(getActivity(), 1, null);
        adapter.setPaginationEnabled(false);
        adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        fishRequestRunning = false;
        VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_FISH_PROFILE);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fish_profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem menuItem = menu.findItem(R.id.action_follow);
        favCheckBox = (CheckBox) menuItem.getActionView();
        favCheckBox.setClickable(true);
        favCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        favCheckBox.setTextColor(Color.WHITE);
        final int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        final Drawable drawable = getResources().getDrawable(R.drawable.favorite_toggle_btn);
        final Drawable insetDrawable = new InsetDrawable(drawable, pad);
        favCheckBox.setButtonDrawable(insetDrawable);
        favCheckBox.setChecked(fish.isFollowing());
        favCheckBox.setText(fish.isFollowing() ? R.string.fish_profile_following_action : R.string.fish_profile_follow_action);
        favCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fish_profile, container, false);

        name = (TextView) view.findViewById(R.id.fish_profile_name);
        scientificName = (TextView) view.findViewById(R.id.fish_profile_scientific_name);
        img = (NetworkImageView) view.findViewById(R.id.fish_profile_img);
        fishCatches = (Button) view.findViewById(R.id.fish_profile_catches);
        fishFollowers = (Button) view.findViewById(R.id.fish_profile_followers);
        fishSpots = (Button) view.findViewById(R.id.fish_profile_spots);
        ladderEmptyText = (TextView) view.findViewById(R.id.ladder_empty_text);
        ladderMore = (Button) view.findViewById(R.id.ladder_more);
        ladderEmptyView = (ViewGroup) view.findViewById(R.id.ladder_empty);
        ladderEmptyProgress = (ProgressBar) view.findViewById(R.id.ladder_empty_progress);
        ladder = (LinearLayout) view.findViewById(R.id.ladder_list);
        ladderDivider = view.findViewById(R.id.ladder_divider);
        filter = (RadioGroup) view.findViewById(R.id.fish_sort);
        bagLimits = (Button) view.findViewById(R.id.fish_profile_bag_limits);
        whereToFish = (Button) view.findViewById(R.id.fish_profile_where_to_fish);
        challengeBtn = view.findViewById(R.id.ads_more_btn);
        adsView = view.findViewById(R.id.ads_block);

        challengeBtn.setOnClickListener(this);
        filter.setOnCheckedChangeListener(this);
        filter.check(R.id.fish_profile_sort_biggest);

        ladderMore.setOnClickListener(this);
        bagLimits.setOnClickListener(this);
        whereToFish.setOnClickListener(this);

        // The image and count buttons are found again by id here; their clicks are told apart by
        // id in onClick.
        view.findViewById(R.id.fish_profile_img).setOnClickListener(this);
        view.findViewById(R.id.fish_profile_catches).setOnClickListener(this);
        view.findViewById(R.id.fish_profile_followers).setOnClickListener(this);
        view.findViewById(R.id.fish_profile_spots).setOnClickListener(this);

        AdHelper.initAd(view, R.id.adContainer);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    /**
     * Refreshes every view from the fish and the loaded profile, and is called again after the
     * profile arrives and after follow changes. Counts and names always come from the argument
     * fish, not from the profile's copy.
     */
    public void updateUi() {
        // The challenge block appears only once a profile has loaded and its fish has a challenge
        // with a round, which onClick needs to open the challenge screen.
        if(fishProfile != null && fishProfile.getFish().getChallenge() != null && fishProfile.getFish().getChallenge().getRound() != null) {
            adsView.setVisibility(View.VISIBLE);
        } else {
            adsView.setVisibility(View.GONE);
        }

        // Sends at most one profile request: skipped while one is pending or after a profile has
        // already arrived.
        if(!fishRequestRunning && fishProfile == null) {
            fishRequestRunning = true;
            final String url = ApiHelper.getFishProfileUrl(fish);
            final BaseJsonRequest<FishProfile> request = new BaseJsonRequest<FishProfile>(getActivity(), FishProfile.class, url, this, this);
            request.setTag(REQUEST_FISH_PROFILE);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
        name.setText(fish.getNewName());
        scientificName.setText(fish.getScientificName());
        // Only the first image is shown; with no images the view keeps whatever image it already
        // had.
        if(fish.getImages().size() > 0) {
            img.setImageUrl(fish.getImages().get(0), VolleyHelper.getImageLoader(getActivity()));
        }
        // Each count pattern puts a line break before its label; getFishProfileColoredText styles
        // the two lines differently.
        final String fishCatchesValue = getString(R.string.fish_profile_catches_pattern, fish.getCatchesCount());
        fishCatches.setText(getFishProfileColoredText(fishCatchesValue));
        final String fishFollowersValue = getString(R.string.fish_profile_followers_pattern, fish.getFollowersCount());
        fishFollowers.setText(getFishProfileColoredText(fishFollowersValue));
        final String fishSpotsValue = getString(R.string.fish_profile_spots_pattern, fish.getSpotsCount());
        fishSpots.setText(getFishProfileColoredText(fishSpotsValue));
        // Both buttons dereference fishProfile in onClick, so they stay disabled until it has
        // loaded.
        bagLimits.setEnabled(fishProfile != null);
        whereToFish.setEnabled(fishProfile != null);
        if(favCheckBox != null) {
            // The listener is removed while the state is synced; otherwise setChecked would call
            // onCheckedChanged and send a follow request.
            favCheckBox.setOnCheckedChangeListener(null);
            favCheckBox.setChecked(fish.isFollowing());
            favCheckBox.setText(fish.isFollowing() ? R.string.fish_profile_following_action : R.string.fish_profile_follow_action);
            favCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Splits the text at its first line break. The part before it gets one typeface; the rest,
     * including the break, turns light gray, bold in a second typeface and 75% size. For
     * "12\nCatches", "12" keeps full size and "\nCatches" is shrunk. The text must contain a line
     * break, because indexOf gives -1 without one and setSpan rejects a negative start.
     */
    private SpannableString getFishProfileColoredText(final String text) {
        final SpannableString result = new SpannableString(text);
        final int color = getResources().getColor(R.color.light_gray);
        final int startPos = result.toString().indexOf("\n");
        final int endPos = result.length();
        final Typeface typeface = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(), "FuturaCondensedMedium", 0);
        final Typeface subTypeface = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(), "BlueHighway", Typeface.BOLD);
        result.setSpan(new TypefaceCustomSpan(typeface), 0, startPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new TypefaceCustomSpan(subTypeface), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RelativeSizeSpan(0.75f), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        fishRequestRunning = false;
    }

    @Override
    public void onResponse(final FishProfile response) {
        fishRequestRunning = false;
        fishProfile = response;
        updateUi();
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        sort = 1;
        switch (checkedId) {
            case R.id.fish_profile_sort_biggest:
                sort = 1;
                break;
            case R.id.fish_profile_sort_heaviest:
                sort = 2;
                break;
            case R.id.fish_profile_sort_catches:
                sort = 3;
                break;
        }
        adapter.setMode(sort);
        clearLadder();
        ladderMore.setVisibility(View.GONE);
        ladderEmptyView.setVisibility(View.VISIBLE);
        ladderEmptyProgress.setVisibility(View.VISIBLE);
        ladderEmptyText.setVisibility(View.VISIBLE);
        ladderEmptyText.setText(R.string.loading);
        ladderDivider.setVisibility(View.GONE);

        // Cancels any pending leaderboard request, so a slower earlier response cannot overwrite
        // the rows for the new sort.
        VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_LADDER_TAG);
        final String url = ApiHelper.getFishLeaderboardUrl(fish, sort, 1);
        final BaseJsonRequest<LadderPage> request = new BaseJsonRequest<LadderPage>(getActivity(), LadderPage.class, url, listener, errorListener);
        request.setTag(REQUEST_LADDER_TAG);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    /**
     * Builds the ladder from page 1. An empty getUserCatches list shows the no-results text;
     * otherwise the adapter is refilled and rows are inserted into the layout.
     */
    private Response.Listener<LadderPage> listener = new Response.Listener<LadderPage>() {
        @Override
        public void onResponse(final LadderPage response) {
            if(response.getUserCatches().size() == 0) {
                ladderEmptyView.setVisibility(View.VISIBLE);
                ladderEmptyProgress.setVisibility(View.GONE);
                ladderMore.setVisibility(View.GONE);
                ladderEmptyText.setText(R.string.leaderboard_no_results);
            } else {
                // Appends the active user's own entry to the page items, so the current user's row
                // can appear after the top five even when it would not be in them.
                if(response.getActiveUser() != null && response.getActiveUser().getUser() != null) {
                    response.getItems().add(response.getActiveUser());
                }

                ladderEmptyView.setVisibility(View.GONE);
                ladderMore.setVisibility(View.VISIBLE);
                adapter.clear();
                adapter.addPage(response);
                boolean hasDivider = false;
                final int count = adapter.getCount();
                // Example: with 8 rows and the current user's entry at index 7, rows 0 to 4 go in
                // at positions 0 to 4. Rows 5 and 6 are skipped, and row 7 is inserted before the
                // ladder's last child. The loop then stops.
                for(int i = 0; i < count; i++) {
                    final User user = adapter.getItem(i).getUser();
                    final boolean isCurrentUser = EntityCacheSession.isCurrentUser(getActivity(), user);
                    if(i < DISPLAY_LADDER_MAX_COUNT || isCurrentUser) {
                        final View view = adapter.getView(i, null, ladder);
                        final int bgRes;
                        // The first row uses a top-edge background; the current user's rows use
                        // the "my" variant of either background.
                        if(i == 0) {
                            bgRes = isCurrentUser ? R.drawable.bg_profile_detailed_item_top_my : R.drawable.bg_profile_detailed_item_top;
                        } else {
                            bgRes = isCurrentUser ? R.drawable.bg_profile_detailed_item_my : R.drawable.bg_profile_detailed_item;
                        }
                        // Each row opens the profile of the user on that row through the host
                        // activity.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
                            }
                        });
                        view.setClickable(true);
                        view.setBackgroundResource(bgRes);
                        // Only one row past the top five is ever added, at most one; break ends
                        // the loop after it, and the divider is shown to mark the gap.
                        if(i >= DISPLAY_LADDER_MAX_COUNT) {
                            hasDivider = true;
                            ladder.addView(view, ladder.getChildCount() - 1); // -1 - dots
                            break;
                        } else {
                            // Inserting at index i places the top rows ahead of the ladder's other
                            // children in row order.
                            ladder.addView(view, i);
                        }
                    }
                }
                if(hasDivider) {
                    ladderDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ladder_more:
                ((OnRecordSelectedListener) getActivity()).onShowFishLeaderboardClicked(fish, sort);
                break;
            case R.id.ads_more_btn:
                // The challenge screen is opened only when the loaded fish has both a challenge
                // and a round; both are passed as parcelables under their own keys.
                if(fishProfile.getFish().getChallenge() != null && fishProfile.getFish().getChallenge().getRound() != null) {
                    final Bundle args = new Bundle();
                    args.putParcelable("challenge", fishProfile.getFish().getChallenge());
                    args.putParcelable("round", fishProfile.getFish().getChallenge().getRound());
                    DetailedActivity.launchActivity(getActivity(), ChallengeDetailsTabHostFragment.class, args, "");
                }
                break;
            case R.id.fish_profile_img:
                if(fish.getImages().size() > 0) {
                    ((OnImageSelectedListener) getActivity()).onImageSelected(fish.getImages().get(0));
                }
                break;
            case R.id.fish_profile_catches:
                ((OnCatchSelectedListener) getActivity()).onShowFishCatches(fish);
                break;
            case R.id.fish_profile_followers:
                ((OnFishSelectedListener) getActivity()).onShowFishFollowers(fish);
                break;
            case R.id.fish_profile_spots:
                ((OnSpotSelectedListener) getActivity()).onShowFishSpots(fish);
                break;
            case R.id.fish_profile_bag_limits:
                ((OnFishSelectedListener) getActivity()).onShowBagSizeLimits(fishProfile.getBagLimits());
                break;
            case R.id.fish_profile_where_to_fish:
                ((OnFishSelectedListener) getActivity()).onShowWhereToFish(fishProfile.getHabitat());
                break;
        }
    }

    /**
     * Removes every ladder row but keeps the empty view, the more button and the divider. Children
     * are copied into a list first, because removing by index while looping would shift the
     * indices and skip views.
     */
    private void clearLadder() {
        final List<View> child = new ArrayList<View>();
        for(int i = 0; i < ladder.getChildCount(); i++) {
            child.add(ladder.getChildAt(i));
        }
        child.remove(ladderEmptyView);
        child.remove(ladderMore);
        child.remove(ladderDivider);
        for(final View v : child) {
            ladder.removeView(v);
        }
    }

    /**
     * Hides the spinner but keeps the text visible, replacing the loading message with the error
     * message.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            ladderEmptyProgress.setVisibility(View.GONE);
            ladderEmptyText.setText("Error: " + error.getMessage());
        }
    };

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if(!followingRequestRunning && fish != null) {
            followingRequestRunning = true;
            Response.Listener<Void> listener = new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    followingRequestRunning = false;
                    // The reply can arrive after the fragment is detached, when updateUi's
                    // getString and getResources calls would fail, so the refresh is skipped then.
                    if(isAdded()) {
                        updateUi();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    followingRequestRunning = false;
                    // Reverses the early update: for a failed follow (isChecked true) with 10
                    // followers, the count went to 11 and is now back to 10. For a failed
                    // unfollow, 1 is added back.
                    fish.setFollowing(!fish.isFollowing());
                    fish.setFollowersCount(fish.getFollowersCount() - (!isChecked ? -1 : 1));
                    if(isAdded()) {
                        updateUi();
                    }
                }
            };
            FollowFishRequest request = new FollowFishRequest(getActivity(), fish, isChecked, listener, errorListener);
            // A confirmation toast appears only when following, as soon as the request is queued
            // and before any reply.
            if(isChecked) {
                Toast.makeText(getActivity(), R.string.fish_follow_message, Toast.LENGTH_SHORT).show();
            }
            VolleyHelper.getQueue(getActivity()).add(request);

            // The fish is changed after the request is queued; updateUi then syncs the checkbox
            // text and follower count without firing this listener again.
            fish.setFollowing(isChecked);
            fish.setFollowersCount(fish.getFollowersCount() + (isChecked ? 1 : -1));
            updateUi();
        }
    }

}
