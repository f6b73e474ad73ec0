/*
 * Shows a paged list of notifications under a challenge header row, fetched with Volley requests
 * built from ApiHelper URLs, and hands catch, image, record, spot, fish and profile taps to the
 * host activity. loadPage is the single entry for requests: pageLoading lets only one run at a
 * time, while refresh, loadingPage and notificationId record what that request was for, so
 * onResponse knows whether to append or prepend. onPause cancels pending requests and remembers
 * the page, and onResume reissues it. Menu preparation can show a hint popup over the new-catch
 * action until it is dismissed, and a successful add-catch result starts a pull-to-refresh.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.NotificationAdapter;
import com.zalvitro.adapter.PagedAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.drawable.HintDrawable;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Notification;
import com.zalvitro.entity.NotificationPage;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.DateHelper;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NotificationFragment extends ListFragment
        implements Response.Listener<NotificationPage>,
        Response.ErrorListener,
        PagedAdapter.OnNextPageListener,
        OnRefreshListener,
        View.OnClickListener {

    /**
     * Argument key read in onCreate; true asks for the tutorial hint over the new-catch menu item,
     * but only on a fresh start, never after state is restored.
     */
    public static final String ARG_SHOW_HINT = "arg_show_hint";
    /**
     * Request code for the add-catch screen; onActivityResult matches it to start a refresh on
     * success.
     */
    private static final int REQUEST_ADD_CATCH = 5001;

    private NotificationAdapter adapter;
    /**
     * True while a request from loadPage is outstanding; a response, an error or a pause clears
     * it, and loadPage does nothing while it is set.
     */
    private boolean pageLoading;
    private boolean showHint;

    /**
     * Id of the newest notification known, passed to ApiHelper with every page request; -1 until
     * the first non-empty append or refresh sets it.
     */
    private int notificationId = -1;
    /**
     * Whether the current request is a refresh; onResponse reads it to choose between prepending
     * and appending, and onResume reuses it when reissuing a paused request.
     */
    private boolean refresh;
    /**
     * Page number of the current request, kept so onPause can save it.
     */
    private int loadingPage;
    /**
     * Page whose request onPause cancelled, or 0 when none was pending; onResume reloads it and
     * resets it to 0.
     */
    private int pausedPage;

    /**
     * Hint popup, kept so a later layout pass does not open another while one shows and so the
     * got-it button can dismiss it.
     */
    private PopupWindow popupWindow;

    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Header row inflated in onViewCreated; filled from an appended page's challenge, or hidden
     * when that page has none.
     */
    private View adsView;
    /**
     * Button in the header; its tag holds the Challenge of the last appended page that had one,
     * read back in onClick.
     */
    private View enterChallengeBtn;

    public NotificationFragment() {
    }

    /**
     * Fails fast unless the host activity implements all six listener interfaces, because onCreate
     * and onListItemClick cast getActivity() to them without checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnImageSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnCatchSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnCatchSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnRecordSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnRecordSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnSpotSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnFishSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnFishSelectedListener.class.getSimpleName());
        } else if (!(activity instanceof OnProfileSelectedListener)) {
            throw new IllegalStateException("Activity must implement " +
                    OnProfileSelectedListener.class.getSimpleName());
        }
    }

    /**
     * Builds the adapter once per fragment instance and wires five listener roles straight to the
     * activity; the adapter is attached to the list only on a recreated view or in initAdapter
     * after the first response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            showHint = false;
        } else if (getArguments() != null) {
            showHint = getArguments().getBoolean(ARG_SHOW_HINT, false);
        }
        setHasOptionsMenu(true);
        adapter = new NotificationAdapter(getActivity(), this);
        adapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
        adapter.setOnRecordSelectedListener((OnRecordSelectedListener) getActivity());
        adapter.setOnSpotSelectedListener((OnSpotSelectedListener) getActivity());
        adapter.setOnFishSelectedListener((OnFishSelectedListener) getActivity());
        adapter.setOnProfileSelectedListener((OnProfileSelectedListener) getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();

        // Transparent selector and divider with zero height, so rows draw without the default
        // highlight or separator lines.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        adsView = LayoutInflater.from(getActivity()).inflate(
                R.layout.main_ads_layout, listView, false);
        // Only the enter button inside the header handles clicks.
        adsView.setClickable(false);

        enterChallengeBtn = adsView.findViewById(R.id.ads_enter_challenge_btn);
        enterChallengeBtn.setOnClickListener(this);

        // On a fresh view the header is added before any adapter is set; the adapter is attached
        // only later, in initAdapter. A recreated view already has the adapter, so it is detached
        // while the header is added. Older platform versions reject addHeaderView once an adapter
        // is set.
        boolean restored = getListAdapter() != null;
        if (restored) {
            listView.setAdapter(null);
        }
        getListView().addHeaderView(adsView);
        if (restored) {
            listView.setAdapter(adapter);
        }

        // Create the PullToRefreshLayout to setup
        pullToRefreshLayout = new PullToRefreshLayout(view.getContext());

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
                .insertLayoutInto((ViewGroup) view)
                        // We need to mark the ListView and it's Empty View as pullable
                        // This is because they are not direct children of the ViewGroup
                .theseChildrenArePullable(new View[]{getListView(), getListView().getEmptyView()})
                        // We can now complete the setup as desired
                .listener(this)
                .options(Options.create()
                        .scrollDistance(.65f)
                        .useActivityContext(true)
                        .build())
                .setup(pullToRefreshLayout);

        // The first page loads as a normal append, not a refresh, so it can set notificationId and
        // the challenge header. A recreated view keeps the rows the adapter already has.
        if (!restored) {
            loadPage(1, false);
        }
    }

    /**
     * Drops rows whose catch the entity cache marks as removed, then reissues any request onPause
     * cancelled, keeping its refresh mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Matches are gathered first and removed afterwards, so the adapter does not shift while
        // its indexes are walked.
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getItem is read only for rows whose view type is neither the progress type nor 2.
            if (adapter.getItemViewType(i) != NotificationAdapter.TYPE_PROGRESS &&
                    adapter.getItemViewType(i) != 2) {
                Notification not = adapter.getItem(i);
                if (EntityCacheSession.isRemoved(not.getFishCatch())) {
                    notifications.add(not);
                }
            }
        }
        for (Notification notification : notifications) {
            adapter.remove(notification);
        }
        adapter.notifyDataSetChanged();
        // pausedPage is cleared before loadPage, so a later pause saves only the new request.
        if (pausedPage > 0) {
            int page = pausedPage;
            pausedPage = 0;
            loadPage(page, refresh);
        }
    }

    /**
     * A cancelled request never calls back, so pageLoading is reset here by hand and the pending
     * page kept for onResume; a pause while page 3 loads stores pausedPage 3, a pause with nothing
     * pending stores 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        pausedPage = pageLoading ? loadingPage : 0;
        pageLoading = false;
    }

    /**
     * Starts one request for pageNumber, with update true for a refresh; a call made while another
     * request is pending is dropped, not queued, so a pull during a page load fetches nothing. The
     * URL is built from notificationId as well as the page and mode.
     */
    private void loadPage(int pageNumber, boolean update) {
        if (!pageLoading) {
            pageLoading = true;
            refresh = update;
            loadingPage = pageNumber;
            String url = ApiHelper.getNotificationUrl(notificationId, pageNumber, update);

            BaseJsonRequest<NotificationPage> request =
                    new BaseJsonRequest<NotificationPage>(getActivity(),
                            NotificationPage.class, url, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    /**
     * ListFragment keeps its progress indicator until an adapter is set, so attaching it on the
     * first response or error ends that state; later calls only notify the adapter.
     */
    private void initAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_menu, menu);
    }

    /**
     * Looks up the new-catch action's view in the activity; when it is not found, no hint is shown
     * on this pass.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        View menuView = getActivity().findViewById(R.id.action_new_catch);
        if (menuView != null && showHint) {
            showTutorialHint(menuView);
        }
    }

    /**
     * Waits for the next global layout, so the anchor has its position and size before the popup
     * is measured against it, then unregisters itself so each call builds the hint once.
     */
    private void showTutorialHint(final View anchor) {
        final ViewTreeObserver treeObserver = anchor.getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final DisplayMetrics metrics = getResources().getDisplayMetrics();
                    final View view = LayoutInflater.from(getActivity()).
                            inflate(R.layout.hint_overlay, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    showPopUpHint(metrics, view, anchor);
                    // ViewTreeObserver throws on a dead observer, hence the isAlive check before
                    // removing the listener.
                    if (treeObserver.isAlive()) {
                        treeObserver.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Shows a full-screen popup whose padding places the hint content against the anchor, over a
     * HintDrawable centred on the anchor; nothing happens while a previous popup is still showing.
     */
    private void showPopUpHint(DisplayMetrics metrics, View view, View anchor) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            int[] xy = new int[2];
            anchor.getLocationInWindow(xy);
            Rect rect = new Rect(xy[0], xy[1], xy[0] + anchor.getWidth(),
                    xy[1] + anchor.getHeight());
            // Integer division runs before the float conversion: an anchor 97 px wide gives 48,
            // not 48.5.
            float halfWidth = rect.width() / 2;
            // The side padding is the half width less the arrow shift, e.g. half width 48 and
            // shift 20 give 28 on each side; the top padding is the anchor's bottom edge in window
            // coordinates.
            int pad = (int) (halfWidth - (float) getResources().getDimensionPixelSize(
                    R.dimen.tutorial_arrow_hint_shift));
            view.setPadding(pad, rect.bottom, pad, 0);
            view.findViewById(R.id.tutorial_hint_got_it).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHint = false;
                            popupWindow.dismiss();
                        }
                    }
            );
            // The radius is 80% of the half width, e.g. 38.4 for a half width of 48.
            HintDrawable hintDrawable =
                    new HintDrawable(rect.centerX(), rect.centerY(), halfWidth * 0.8f);
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(view);
            popupWindow.setBackgroundDrawable(hintDrawable);
            // Shown at the window origin, then resized to the display size from metrics, so it
            // covers the whole screen.
            popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
            popupWindow.update(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Opens the catch input screen for a result; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_new_catch:
                Intent intent = DetailedActivity.getLaunchIntent(getActivity(),
                        CatchInputFragment.class, null, getString(R.string.add_catch_ab_title),
                        false);
                startActivityForResult(intent, REQUEST_ADD_CATCH);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * After a catch is added, shows the refresh spinner and runs the same path as a pull, so page
     * 1 is fetched again in update mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_CATCH:
                if (resultCode == Activity.RESULT_OK) {
                    pullToRefreshLayout.setRefreshing(true);
                    onRefreshStarted(null);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // List positions count the header rows. Anything below 0 after subtracting them is the
        // header, and that click is ignored, as are the ad and loading rows.
        position = position - getListView().getHeaderViewsCount();
        if (position >= 0 && adapter.getItemViewType(position) == NotificationAdapter.TYPE_ITEM) {
            FishCatch fishCatch = adapter.getItem(position).getFishCatch();
            ((OnCatchSelectedListener) getActivity()).onCatchSelected(fishCatch);
        }
    }

    /**
     * Still attaches the adapter, so the list leaves its loading state and can show the error as
     * empty text; rows already loaded stay.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pageLoading = false;
        initAdapter();
        setEmptyText("Error: " + error.getMessage());
        pullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Clears the busy flag and the spinner before merging, so the next page or refresh can start.
     */
    @Override
    public void onResponse(NotificationPage response) {
        pageLoading = false;
        pullToRefreshLayout.setRefreshComplete();
        initAdapter();

        // A refresh prepends its page at index 0 and drops empty pages. It moves notificationId
        // to the newest item, so the next refresh asks only for later ones; the header stays.
        if (refresh) {
            if (response.getItems().size() > 0) {
                notificationId = response.getItems().get(0).getId();
                adapter.addPage(0, response);
            }
        } else {
            adapter.addPage(response);

            // Only the first non-empty append sets notificationId; later appends leave it
            // unchanged.
            if (notificationId == -1 && response.getCount() > 0) {
                notificationId = response.getItems().get(0).getId();
            }

            // The header follows the latest appended page: a page with a challenge fills it and
            // enables the button, one without hides it.
            if (response.getChallenge() != null) {
                Challenge challenge = response.getChallenge();

                ((TextView) adsView.findViewById(R.id.subtitle)).
                        setText(challenge.getName());

                ((TextView) adsView.findViewById(R.id.round_challenge_number)).
                        setText(getString(R.string.round_challenge_number_pattern,
                                challenge.getRound().getNumber(), challenge.getNumber()));

                ((TextView) adsView.findViewById(R.id.dates)).
                        setText(DateHelper.makeDateString(challenge.getStartDate(), challenge.getEndDate()));

                // The font is loaded from assets again for each page that carries a challenge.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/HelveticaNeueCondensedBlack.ttf");
                ((TextView) adsView.findViewById(R.id.subtitle)).
                        setTypeface(font);

                enterChallengeBtn.setTag(challenge);
                enterChallengeBtn.setEnabled(true);

                adsView.setVisibility(View.VISIBLE);
            } else {
                adsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the adapter when it needs more rows; appends, and is ignored while any request is
     * pending.
     */
    @Override
    public void onNextPage(int nextPageNumber) {
        loadPage(nextPageNumber, false);
    }

    /**
     * A refresh always asks for page 1 in update mode.
     */
    @Override
    public void onRefreshStarted(View view) {
        loadPage(1, true);
    }

    /**
     * Public entry for the same refresh as a pull, with the spinner shown first.
     */
    public void refresh() {
        pullToRefreshLayout.setRefreshing(true);
        loadPage(1, true);
    }

    /**
     * Opens challenge details with the Challenge tagged in onResponse and its round as arguments.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ads_enter_challenge_btn:
                Bundle args = new Bundle();
                args.putParcelable("challenge", (Challenge) v.getTag());
                args.putParcelable("round", ((Challenge)v.getTag()).getRound());
                DetailedActivity.launchActivity(getActivity(), ChallengeDetailsTabHostFragment.class,
                        args, "");
                break;
        }
    }
}
