/*
 * Shows the detail screen for one spot: a header with name, photo, catch and follower counts, a
 * row for the spot's creator with their comment, a leaderboard for the chosen sort, and a paged
 * list of fish caught there. Data arrives through Volley requests. Fish pages come back to this
 * fragment's own onResponse and onErrorResponse, which append each page to fishList and draw its
 * rows. Leaderboard pages go to the listener and errorListener fields. onPause cancels pending
 * loads and onResume starts them again. Taps and navigation are handed to the host activity, which
 * onAttach checks for several listener interfaces.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.LadderAdapter;
import com.zalvitro.adapter.PeopleAdapter;
import com.zalvitro.adapter.SpotFishAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishPage;
import com.zalvitro.entity.LadderPage;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.fragment.listener.TitledActivity;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.FollowSpotRequest;
import com.zalvitro.span.TypefaceCustomSpan;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.EmailHelper;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.ZalvitroTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpotDetailedFragment extends Fragment implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, Response.Listener<FishPage>, Response.ErrorListener,
    CompoundButton.OnCheckedChangeListener {

  /**
   * Bundle key for the Spot parcelable; onAttach reads it, so every instance must be created with
   * this argument.
   */
  public static final String ARG_SPOT = "spot";
  /**
   * Set on every leaderboard request, so a new sort choice or onPause can cancel a pending
   * leaderboard load by this tag.
   */
  private static final String REQUEST_LADDER_TAG = "request_spot_ladder_tag";
  /**
   * Only this many leaderboard rows are drawn from the top; a current user ranked lower is added
   * after the divider instead.
   */
  private static final int DISPLAY_LADDER_MAX_COUNT = 5;
  /**
   * Request code for the spot editor; onActivityResult only handles results that carry it.
   */
  private static final int REQUEST_SPOT_EDIT = 10001;

  /**
   * Fish pages in load order. It starts as the immutable empty list and is replaced by an
   * ArrayList on the first non-empty page, so it must not be added to before that.
   */
  private List<FishPage> fishList = Collections.emptyList();
  private SpotFishAdapter fishAdapter;
  private Spot spot;
  private LinearLayout ladder;
  private LadderAdapter ladderAdapter;
  private NetworkImageView image;
  private TextView name;
  private LinearLayout createdContainer;
  private TextView ladderEmptyText;
  /**
   * Set by the first fish response or error. It enables the edit button and tells onResume whether
   * page 1 must be requested again.
   */
  private boolean fishCaughtLoaded;
  /**
   * Leaderboard sort mode: 1 biggest, 2 heaviest, 3 most catches. It goes to the ladder adapter,
   * to the leaderboard URL and to the full leaderboard screen.
   */
  private int sort;
  private LinearLayout caught;
  private TextView caughtEmptyText;
  private TextView catches;
  private TextView followers;
  private TextView spotCreatedComment;
  private Button commentMore;
  /**
   * True while the creator's comment shows all its lines; the comment "more" button flips it.
   */
  private boolean expanded = false;
  private Button ladderMore;
  private ViewGroup caughtEmptyContainer;
  private ViewGroup ladderEmptyView;
  private ProgressBar caughtEmptyProgress;
  private ProgressBar ladderEmptyProgress;
  private View ladderDivider;
  private CheckBox favCheckBox;
  /**
   * Only one follow request runs at a time; checkbox changes made while one is pending send
   * nothing.
   */
  private boolean followingRequestRunning;
  /**
   * Set in onPause so the next onResume reissues the loads that onPause cancelled.
   */
  private boolean reloadOnResume;
  private PeopleAdapter peopleAdapter;
  private View noPhoto;
  private View emailPhoto;
  private View editSpot;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof OnImageSelectedListener)) {
      throw new IllegalArgumentException(
          "Activity must implement " + OnImageSelectedListener.class.getSimpleName());
    }
    if (!(activity instanceof OnProfileSelectedListener)) {
      throw new IllegalArgumentException(
          "Activity must implement " + OnProfileSelectedListener.class.getSimpleName());
    }
    if (!(activity instanceof OnFishSelectedListener)) {
      throw new IllegalArgumentException(
          "Activity must implement " + OnFishSelectedListener.class.getSimpleName());
    }
    if (!(activity instanceof OnSpotSelectedListener)) {
      throw new IllegalArgumentException(
          "Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
    }
    if (!(activity instanceof OnCatchSelectedListener)) {
      throw new IllegalArgumentException(
          "Activity must implement " + OnCatchSelectedListener.class.getSimpleName());
    }
    if (!(activity instanceof TitledActivity)) {
      throw new IllegalArgumentException(
          "Activity must implement " + TitledActivity.class.getSimpleName());
    }
    // The spot is read here so it is already set when onCreate uses spot.getUser() and starts the
    // fish request.
    spot = getArguments().getParcelable(ARG_SPOT);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    fishAdapter = new SpotFishAdapter(getActivity());
    fishAdapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    ladderAdapter =
        new LadderAdapter(getActivity(), 1, null);
    // Rows are drawn by hand into the ladder layout and the more button opens the full
    // leaderboard, so the adapter does not page.
    ladderAdapter.setPaginationEnabled(false);
    ladderAdapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    final User currentUser = EntityCacheSession.getCurrentUser(getActivity());
    peopleAdapter = new PeopleAdapter(getActivity(), null);
    peopleAdapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
    // The people adapter holds only the spot's creator, at position 0; showUserCaught and observer
    // both read item 0.
    peopleAdapter.addPageItems(spot.getUser());
    peopleAdapter.registerDataSetObserver(observer);
    // The follow button is hidden when the viewer is the spot's creator.
    peopleAdapter.setShowFollowButton(currentUser.getId() != spot.getUser().getId());

    // Page 1 of the caught fish. The result comes back to this fragment's onResponse or
    // onErrorResponse.
    final String url = ApiHelper.getSpotFishUrl(spot, 1);
    final BaseRequest<FishPage> request =
        new BaseJsonRequest<FishPage>(getActivity(), FishPage.class, url, this, this);
    VolleyHelper.getQueue(getActivity()).add(request);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fish_profile_menu, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    final MenuItem menuItem = menu.findItem(R.id.action_follow);
    // The follow menu item's action view is a CheckBox. It is kept in a field so updateUi can
    // resync it after follow changes.
    favCheckBox = (CheckBox) menuItem.getActionView();
    favCheckBox.setClickable(true);
    favCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    favCheckBox.setTextColor(Color.WHITE);
    final int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
    final Drawable mark = getResources().getDrawable(R.drawable.favorite_toggle_btn);
    final Drawable insetMark = new InsetDrawable(mark, pad);
    favCheckBox.setButtonDrawable(insetMark);
    favCheckBox.setChecked(spot.isFollowing());
    favCheckBox.setText(spot.isFollowing() ? R.string.fish_profile_following_action
        : R.string.fish_profile_follow_action);
    // The listener is attached after setChecked, so restoring the saved state does not send a
    // follow request.
    favCheckBox.setOnCheckedChangeListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_spot_detailed, container, false);
    ladder = (LinearLayout) view.findViewById(R.id.ladder_list);
    ladderEmptyText = (TextView) view.findViewById(R.id.ladder_empty_text);
    ladderMore = (Button) view.findViewById(R.id.ladder_more);
    ladderEmptyView = (ViewGroup) view.findViewById(R.id.ladder_empty);
    ladderEmptyProgress = (ProgressBar) view.findViewById(R.id.ladder_empty_progress);
    ladderDivider = view.findViewById(R.id.ladder_divider);
    createdContainer = (LinearLayout) view.findViewById(R.id.spot_created_container);
    caught = (LinearLayout) view.findViewById(R.id.caught_list);
    caughtEmptyText = (TextView) view.findViewById(R.id.caught_empty_text);
    caughtEmptyContainer = (ViewGroup) view.findViewById(R.id.caught_empty);
    caughtEmptyProgress = (ProgressBar) view.findViewById(R.id.caught_empty_progress);
    name = (TextView) view.findViewById(R.id.spot_name);
    image = (NetworkImageView) view.findViewById(R.id.spot_img);
    catches = (TextView) view.findViewById(R.id.spot_catches);
    followers = (TextView) view.findViewById(R.id.spot_followers);
    final RadioGroup filter = (RadioGroup) view.findViewById(R.id.spot_sort);
    spotCreatedComment = (TextView) view.findViewById(R.id.spot_created_comment);
    commentMore = (Button) view.findViewById(R.id.spot_created_comment_more);
    noPhoto = view.findViewById(R.id.spot_no_photo);
    emailPhoto = view.findViewById(R.id.spot_send_img);
    emailPhoto.setOnClickListener(this);
    editSpot = view.findViewById(R.id.spot_edit);
    editSpot.setOnClickListener(this);

    view.findViewById(R.id.spot_followers).setOnClickListener(this);
    view.findViewById(R.id.spot_catches).setOnClickListener(this);
    commentMore.setOnClickListener(this);
    ladderMore.setOnClickListener(this);
    image.setOnClickListener(this);
    filter.setOnCheckedChangeListener(this);
    // The listener is registered before the default sort is checked, so that selection can reach
    // onCheckedChanged and start the first leaderboard load.
    filter.check(R.id.spot_sort_biggest);
    AdHelper.initAd(view, R.id.adContainer);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only the spot's creator may edit it, so the edit button is removed for everyone else.
    if (!EntityCacheSession.isCurrentUser(getActivity(), spot.getUser())) {
      editSpot.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // If the cached session marks this spot as removed, the host activity is finished instead of
    // being refreshed.
    if (EntityCacheSession.isRemoved(spot)) {
      getActivity().finish();
    } else {
      updateUi();
      // Loads cancelled in onPause are issued again.
      if (reloadOnResume) {
        reloadOnResume = false;
        // A visible empty view with its progress bar means a leaderboard load was still pending at
        // pause. Replaying the checked sort reloads that same mode.
        if (ladderEmptyView.getVisibility() == View.VISIBLE
            && ladderEmptyProgress.getVisibility() == View.VISIBLE) {
          final RadioGroup filter = (RadioGroup) getView().findViewById(R.id.spot_sort);
          onCheckedChanged(filter, filter.getCheckedRadioButtonId());
        }
        // No fish response has arrived, so page 1 is requested again. If some pages exist and the
        // load-more progress is showing, a later page was cancelled; performClick reruns the
        // load-more handler, which holds that page's number.
        if (!fishCaughtLoaded) {
          VolleyHelper.getQueue(getActivity()).add(new BaseJsonRequest<FishPage>(getActivity(),
              FishPage.class, ApiHelper.getSpotFishUrl(spot, 1), this, this));
        } else if (!fishList.isEmpty() && caughtEmptyProgress.getVisibility() == View.VISIBLE) {
          caughtEmptyContainer.performClick();
        }
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pending leaderboard and fish loads are cancelled here, and the flag below lets onResume
    // restart them.
    VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_LADDER_TAG);
    VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    reloadOnResume = true;
  }

  private void updateEditButton() {
    // Editing stays disabled until the first fish response or error, because performSpotEdit
    // passes the loaded fishList to the editor.
    editSpot.setEnabled(fishCaughtLoaded);
  }

  /**
   * Called from onResume and after every follow change. It redraws the header from the current
   * spot fields and rebuilds the creator row.
   */
  public void updateUi() {
    ((TitledActivity) getActivity()).updateTitle(spot.getName(), false);
    updateEditButton();
    name.setText(spot.getName());
    image.setImageUrl(spot.getImage(), VolleyHelper.getImageLoader(getActivity()));
    if (TextUtils.isEmpty(spot.getImage())) {
      noPhoto.setVisibility(View.VISIBLE);
      emailPhoto.setVisibility(View.VISIBLE);
    } else {
      noPhoto.setVisibility(View.GONE);
      emailPhoto.setVisibility(View.GONE);
    }
    final String catchesValue =
        getString(R.string.spot_catches_pattern, spot.getCatchesCount());
    catches.setText(getSpotColoredText(catchesValue));
    final String followersValue =
        getString(R.string.spot_followers_pattern, spot.getFollowersCount());
    followers.setText(getSpotColoredText(followersValue));
    if (!TextUtils.isEmpty(spot.getComment())) {
      spotCreatedComment.setText(spot.getComment());
      // The line count is only known after layout, so the check is posted. Two lines matches the
      // collapsed maxLines set in onClick.
      spotCreatedComment.post(new Runnable() {
        @Override public void run() {
          if (spotCreatedComment.getLineCount() <= 2) commentMore.setVisibility(View.GONE);
        }
      });
    } else {
      commentMore.setVisibility(View.GONE);
    }
    showUserCaught();
    // favCheckBox stays null until the options menu has been prepared.
    if (favCheckBox != null) {
      // The listener is detached while the state is synced, so setChecked does not start another
      // follow request.
      favCheckBox.setOnCheckedChangeListener(null);
      favCheckBox.setChecked(spot.isFollowing());
      favCheckBox.setText(spot.isFollowing() ? R.string.fish_profile_following_action
          : R.string.fish_profile_follow_action);
      favCheckBox.setOnCheckedChangeListener(this);
    }
  }

  /**
   * Splits the text at its first newline. The part before it gets the condensed typeface; the
   * newline and everything after it become light gray, bold in the second typeface, at 75% size.
   * For a text like "12\ncatches", "12" is the large value and "catches" is the small gray label.
   * The text must contain a newline: without one, indexOf gives -1 and setSpan throws.
   */
  private SpannableString getSpotColoredText(final String text) {
    final SpannableString result = new SpannableString(text);
    final int color = getResources().getColor(R.color.light_gray);
    final int startPos = result.toString().indexOf("\n");
    final int endPos = result.length();
    final Typeface typeface = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(),
        "FuturaCondensedMedium", Typeface.NORMAL);
    final Typeface subTypeface = ZalvitroTextView.getAssetTypeFace(getActivity().getAssets(),
        "BlueHighway", Typeface.BOLD);
    result.setSpan(new TypefaceCustomSpan(typeface), 0, startPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.setSpan(new ForegroundColorSpan(color), startPos, endPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.setSpan(new TypefaceCustomSpan(subTypeface), startPos, endPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.setSpan(new RelativeSizeSpan(0.75f), startPos, endPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  /**
   * Builds a fresh row for the creator from adapter item 0, hides its weight field and makes the
   * whole row open the creator's profile.
   */
  private void showUserCaught() {
    final User user = peopleAdapter.getItem(0);
    final User currentUser = EntityCacheSession.getCurrentUser(getActivity());
    peopleAdapter.setShowFollowButton(currentUser.getId() != user.getId());
    View view = peopleAdapter.getView(0, null, createdContainer);
    view.findViewById(R.id.people_weight).setVisibility(View.GONE);
    view.setBackgroundResource(R.drawable.bg_profile_detailed_item_top);
    view.setClickable(true);
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((OnProfileSelectedListener) getActivity()).onProfileSelected(peopleAdapter.getItem(0));
      }
    });
    // Keeps the last three children of the container and removes everything before them, so
    // repeated updateUi calls replace the creator row rather than stack it. With 4 children,
    // removeViews(0, 1) drops the old row, and the new one is then inserted at index 0.
    if (createdContainer.getChildCount() > 0) {
      createdContainer.removeViews(0, createdContainer.getChildCount() - 3);
    }
    createdContainer.addView(view, 0);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ladder_more:
        ((OnRecordSelectedListener) getActivity()).onShowSpotLeaderboardClicked(spot, sort);
        break;

      case R.id.spot_edit:
        performSpotEdit(spot, fishList);
        break;

      case R.id.spot_img:
        ((OnImageSelectedListener) getActivity()).onImageSelected(spot.getImage());
        break;

      case R.id.spot_send_img:
        EmailHelper.sendSpotImage(getActivity(), spot);
        break;

      case R.id.spot_catches:
        ((OnCatchSelectedListener) getActivity()).onShowSpotCatches(spot);
        break;

      case R.id.spot_followers:
        ((OnSpotSelectedListener) getActivity()).onShowSpotFollowers(spot);
        break;

      // Toggles the comment between two lines and unlimited lines, switching the button's label
      // and arrow to match.
      case R.id.spot_created_comment_more:
        if (expanded) {
          spotCreatedComment.setMaxLines(2);
          commentMore.setText(R.string.spot_created_comment_more);
          commentMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_arrow, 0, 0, 0);
        } else {
          spotCreatedComment.setMaxLines(Integer.MAX_VALUE);
          commentMore.setText(R.string.spot_created_comment_less);
          commentMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_less_arrow, 0, 0, 0);
        }
        expanded = !expanded;
        break;
    }
  }

  /**
   * Flattens every loaded page into one list and passes the last page's next page number, so the
   * editor can continue paging from where this screen stopped. With no pages loaded, only the spot
   * is sent.
   */
  private void performSpotEdit(Spot spot, List<FishPage> pages) {
    final Bundle args = new Bundle();
    args.putParcelable(SpotInputFragment.ARG_SPOT, spot);
    if (pages.size() > 0) {
      final int nextPageNumber = pages.get(pages.size() - 1).getNextPageNumber();
      final ArrayList<Fish> selectedFish = new ArrayList<Fish>();
      for (FishPage page : pages) {
        selectedFish.addAll(page.getItems());
      }
      args.putInt(SpotInputFragment.ARG_NEXT_PAGE, nextPageNumber);
      args.putParcelableArrayList(SpotInputFragment.ARG_SELECTED_FISH, selectedFish);
    }
    final Intent launch = DetailedActivity.getLaunchIntent(getActivity(), SpotInputFragment.class, args,
        getString(R.string.spot_edit_ab_title), false);
    launch.putExtra("hide_keyboard", true);
    startActivityForResult(launch, REQUEST_SPOT_EDIT);
  }

  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    // An unknown id leaves the mode at 1 (biggest).
    sort = 1;
    switch (checkedId) {
      case R.id.spot_sort_biggest:
        sort = 1;
        break;

      case R.id.spot_sort_heaviest:
        sort = 2;
        break;

      case R.id.spot_sort_catches:
        sort = 3;
        break;
    }
    // Resets the ladder to its loading state and cancels any earlier leaderboard load, so a slower
    // old response cannot overwrite the new sort.
    ladderAdapter.setMode(sort);
    clearLadder();
    ladderMore.setVisibility(View.GONE);
    ladderEmptyView.setVisibility(View.VISIBLE);
    ladderEmptyProgress.setVisibility(View.VISIBLE);
    ladderEmptyText.setVisibility(View.VISIBLE);
    ladderEmptyText.setText(R.string.loading);
    ladderDivider.setVisibility(View.GONE);
    VolleyHelper.getQueue(getActivity()).cancelAll(REQUEST_LADDER_TAG);
    final String url = ApiHelper.getSpotLeaderboardUrl(spot, sort, 1);
    final BaseJsonRequest<LadderPage> request =
        new BaseJsonRequest<LadderPage>(getActivity(), LadderPage.class, url, listener, errorListener);
    request.setTag(REQUEST_LADDER_TAG);
    VolleyHelper.getQueue(getActivity()).add(request);
  }

  /**
   * Draws a leaderboard response into the ladder layout; an empty result shows the no-results
   * text.
   */
  private Listener<LadderPage> listener = new Listener<LadderPage>() {
    @Override public void onResponse(LadderPage response) {
      updateEditButton();
      if (response.getUserCatches().size() == 0) {
        ladderEmptyView.setVisibility(View.VISIBLE);
        ladderEmptyProgress.setVisibility(View.GONE);
        ladderMore.setVisibility(View.GONE);
        ladderEmptyText.setText(R.string.leaderboard_no_results);
      } else {
        // The active user's own entry is appended to the items, so the viewer's rank can be shown
        // even when it falls outside the top entries.
        if ((response.getActiveUser() != null ) &&
            (response.getActiveUser().getUser() != null)) {
          response.getItems().add(response.getActiveUser());
        }
        ladderEmptyView.setVisibility(View.GONE);
        ladderMore.setVisibility(View.VISIBLE);
        ladderAdapter.clear();
        ladderAdapter.addPage(response);
        int bgRes = 0;
        final int count = ladderAdapter.getCount();
        boolean showDots = false;
        // Draws the first five rows plus the current user's row. Example: with 8 entries and the
        // current user at index 6, indices 0–4 go to positions 0–4, index 5 is skipped, and index
        // 6 is inserted before the last child; the divider is then shown and the loop stops.
        for (int i = 0; i < count; i++) {
          final User user = ladderAdapter.getItem(i).getUser();
          final boolean isCurrentUser =
              EntityCacheSession.isCurrentUser(getActivity(), user);
          if ((i < DISPLAY_LADDER_MAX_COUNT) || isCurrentUser) {
            final View view = ladderAdapter.getView(i, null, ladder);
            // The first row gets the top-shaped background; later rows get the middle one. The
            // "my" variants mark the current user.
            if (i == 0) {
              bgRes = EntityCacheSession.isCurrentUser(getActivity(), user) ?
                    R.drawable.bg_profile_detailed_item_top_my :
                    R.drawable.bg_profile_detailed_item_top;
            } else {
              bgRes = EntityCacheSession.isCurrentUser(getActivity(), user) ?
                  R.drawable.bg_profile_detailed_item_my : R.drawable.bg_profile_detailed_item;
            }
            view.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                ((OnProfileSelectedListener) getActivity()).onProfileSelected(user);
              }
            });
            view.setClickable(true);
            view.setBackgroundResource(bgRes);
            if (i >= DISPLAY_LADDER_MAX_COUNT) {
              // current user outside the top entries is shown after the divider
              showDots = true;
              ladder.addView(view, ladder.getChildCount() - 1);
              break;
            } else {
              // Inserting at index i keeps the drawn rows ahead of the permanent empty view, more
              // button and divider that clearLadder leaves in place.
              ladder.addView(view, i);
            }
          }
        }
        if (showDots) {
          ladderDivider.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  private ErrorListener errorListener = new ErrorListener() {
    @Override public void onErrorResponse(VolleyError error) {
      // On failure the progress bar is hidden and the error message replaces the loading text.
      ladderEmptyProgress.setVisibility(View.GONE);
      ladderEmptyText.setText("Error: " + error.getMessage());
    }
  };

  /**
   * Children are collected first, because removing views while walking by index would shift the
   * indices. The empty view, more button and divider are permanent and stay.
   */
  private void clearLadder() {
    final List<View> child = new ArrayList<View>();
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


  @Override
  public void onErrorResponse(VolleyError error) {
    // Marked loaded even on failure, so editing is allowed and onResume does not request page 1
    // again.
    fishCaughtLoaded = true;
    updateEditButton();
    // A failed later page restores the load-more row so it can be tapped again.
    if (!fishList.isEmpty()) {
      caughtEmptyProgress.setVisibility(View.GONE);
      caughtEmptyText.setText(R.string.spot_caught_more);
      caughtEmptyContainer.setClickable(true);
    }
  }

  /**
   * Fills the adapter with only the given page, then appends its rows before the last child of the
   * caught layout, which is the load-more row; rows from earlier pages stay in place. A page's
   * first row is top-shaped, and its last row is bottom-shaped only when nextPage is -1. A single
   * fish gets the rounded background. Example: 3 fish with nextPage -1 give top, middle, bottom.
   */
  private void updateFishList(final List<Fish> fish, final int nextPage) {
    caughtEmptyProgress.setVisibility(View.GONE);
    caughtEmptyText.setText(R.string.spot_caught_more);
    caughtEmptyContainer.setBackgroundResource(R.drawable.bg_profile_detailed_item_bottom);
    caughtEmptyContainer.setClickable(true);
    int bgRes;
    fishAdapter.clear();
    for (Fish fishItem : fish) {
      fishAdapter.add(fishItem);
    }
    for (int i = 0; i < fishAdapter.getCount(); i++) {
      final View view = fishAdapter.getView(i, null, caught);
      if (i == 0) {
        bgRes = R.drawable.bg_profile_detailed_item_top;
      } else if ((i == fishAdapter.getCount() - 1) && (nextPage == -1)) {
        bgRes = R.drawable.bg_profile_detailed_item_bottom;
      } else {
        bgRes = R.drawable.bg_profile_detailed_item;
      }
      if ((i == 0) && (i == fishAdapter.getCount() - 1)) {
        bgRes = R.drawable.bg_profile_detailed_rounded_item;
      }
      view.setClickable(true);
      view.setBackgroundResource(bgRes);
      final Fish fishItem = fishAdapter.getItem(i);
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          ((OnFishSelectedListener) getActivity()).onFishSelected(fishItem);
        }
      });
      caught.addView(view, caught.getChildCount() - 1);
    }
    // Each page replaces this handler, so a tap always asks for the next page of the most recent
    // response.
    caughtEmptyContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        caughtEmptyProgress.setVisibility(View.VISIBLE);
        caughtEmptyText.setText(R.string.loading);
        // The row cannot be clicked while a page is loading, so repeated taps do not queue
        // duplicate requests.
        caughtEmptyContainer.setClickable(false);
        final String url = ApiHelper.getSpotFishUrl(spot, nextPage);
        final BaseRequest<FishPage> request =
            new BaseJsonRequest<FishPage>(getActivity(), FishPage.class, url,
                SpotDetailedFragment.this, SpotDetailedFragment.this);
        VolleyHelper.getQueue(getActivity()).add(request);
      }
    });
    // -1 means there are no more pages, so the load-more row is hidden.
    if (nextPage == -1) {
      caughtEmptyContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResponse(FishPage response) {
    fishCaughtLoaded = true;
    updateEditButton();
    final List<Fish> fish = response.getItems();
    // An empty page shows the no-catches text and adds nothing to fishList.
    if (fish.size() == 0) {
      caughtEmptyProgress.setVisibility(View.GONE);
      caughtEmptyText.setText(R.string.profile_no_catches);
    } else {
      // Swaps the immutable empty list for a mutable one before the first add.
      if (fishList.isEmpty()){
        fishList = new ArrayList<FishPage>();
      }
      fishList.add(response);
      updateFishList(fish, response.getNextPageNumber());
    }
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    if (!followingRequestRunning && spot != null) {
      followingRequestRunning = true;
      final Listener<Void> listener = new Listener<Void>() {
        @Override
        public void onResponse(Void response) {
          followingRequestRunning = false;
          updateUi();
        }
      };
      final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          followingRequestRunning = false;
          spot.setFollowing(!spot.isFollowing());
          spot.setFollowersCount(spot.getFollowersCount() - (isChecked ? 1 : -1));
          final User currentUser = EntityCacheSession.getCurrentUser(getActivity());
          currentUser.setSpotsFollowingCount(currentUser.getSpotsFollowingCount() - (isChecked ? 1 : -1));
          updateUi();
        }
      };
      final FollowSpotRequest request =
          new FollowSpotRequest(getActivity(), spot, isChecked, listener, errorListener);
      if (isChecked) {
        Toast.makeText(getActivity(), R.string.spot_follow_message, Toast.LENGTH_SHORT).show();
      }
      VolleyHelper.getQueue(getActivity()).add(request);
      spot.setFollowing(isChecked);
      spot.setFollowersCount(spot.getFollowersCount() + (isChecked ? 1 : -1));
      final User currentUser = EntityCacheSession.getCurrentUser(getActivity());
      currentUser.setSpotsFollowingCount(currentUser.getSpotsFollowingCount() + (isChecked ? 1 : -1));
      updateUi();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The editor returns its full fish list and next page number. A missing next page defaults to
    // -1, meaning no more pages.
    if (requestCode == REQUEST_SPOT_EDIT) {
      if (resultCode == Activity.RESULT_OK) {
        if (data.hasExtra("result_spot_fish_list")) {
          final ArrayList<Fish> items = data.getParcelableArrayListExtra("result_spot_fish_list");
          final int nextPage = data.getIntExtra("result_spot_fish_list_next", -1);

          FishPage page = new FishPage();
          page.setFishList(items);
          page.setNextPageNumber(nextPage);
          // The returned list becomes a single page, replacing every page loaded before.
          fishList = new ArrayList<FishPage>();
          fishList.add(page);

          // Removes every caught row except the last child, the load-more row, before the new list
          // is drawn.
          caught.removeViews(0, caught.getChildCount() - 1);
          updateFishList(items, nextPage);
        }
      }
    }
  }

  /**
   * When the people adapter's data changes, the creator's follower count and following state are
   * copied into the first views with those ids in the fragment's view, which is the row built in
   * showUserCaught.
   */
  private DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      final User user = peopleAdapter.getItem(0);
      final TextView followers = TextView.class.cast(getView().findViewById(R.id.people_followers));
      final CheckBox favorite =
          CheckBox.class.cast(getView().findViewById(R.id.people_favorite));
      followers.setText(String.valueOf(user.getFollowersCount()));
      favorite.setChecked(user.isFollowing());
    }
  };
}
