// Stand-in for ActionBar-PullToRefresh (not served): a small working replacement.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Ignores the activity, which the library's wizard keeps for building its header.
 */
public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private ViewGroup viewGroup;
        /**
         * Left empty, nothing is pullable, whereas the library makes all children pullable when
         * none are named.
         */
        private View[] pullableViews = new View[0];
        private OnRefreshListener listener;
        private Options options = Options.create().build();

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /**
         * With insertLayoutInto, the view group's children move into the layout, which takes their place.
         */
        public void setup(PullToRefreshLayout layout) {
            if (viewGroup != null) {
                while (viewGroup.getChildCount() > 0) {
                    View child = viewGroup.getChildAt(0);
                    viewGroup.removeViewAt(0);
                    layout.addView(child, child.getLayoutParams());
                }
                viewGroup.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.setup(pullableViews, listener, options);
        }
    }
}
