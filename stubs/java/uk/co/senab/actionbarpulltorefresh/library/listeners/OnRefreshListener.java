// Stand-in for ActionBar-PullToRefresh (not served): a small working replacement.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
