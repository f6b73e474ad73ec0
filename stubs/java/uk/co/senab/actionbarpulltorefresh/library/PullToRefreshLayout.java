// Stand-in for ActionBar-PullToRefresh (not served): a small working replacement.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A downward drag, started while a shown pullable view is at its top, refreshes once it passes
 * the options' fraction of this layout's height. A bar at the top shows while refreshing.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final ProgressBar header;
    private View[] pullableViews = new View[0];
    private OnRefreshListener listener;
    private float refreshScrollDistance;
    private float downY;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
        // Unlike the library's header, which is drawn over the action bar and shows during the
        // pull, this bar sits at the layout's top and shows only while refreshing.
        header = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        header.setIndeterminate(true);
        header.setVisibility(GONE);
    }

    void setup(View[] pullableViews, OnRefreshListener listener, Options options) {
        this.pullableViews = pullableViews;
        this.listener = listener;
        refreshScrollDistance = options.refreshScrollDistance;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pull(event);
        return true;
    }

    private boolean pull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > refreshScrollDistance * getHeight()) {
            for (View view : pullableViews) {
                if (view != null && view.isShown() && !view.canScrollVertically(-1)) {
                    setRefreshing(true);
                    listener.onRefreshStarted(view);
                    return true;
                }
            }
        }
        return false;
    }
}
