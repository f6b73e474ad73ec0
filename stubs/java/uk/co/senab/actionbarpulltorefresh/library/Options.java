// Stand-in for ActionBar-PullToRefresh (not served): a small working replacement.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /**
     * How far a pull must go to refresh, as a fraction of the layout's height.
     */
    final float refreshScrollDistance;

    private Options(float refreshScrollDistance) {
        this.refreshScrollDistance = refreshScrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {

        private float refreshScrollDistance = 0.5f;

        public Builder scrollDistance(float distance) {
            refreshScrollDistance = distance;
            return this;
        }

        public Builder useActivityContext(boolean useActivityContext) {
            return this;
        }

        public Options build() {
            return new Options(refreshScrollDistance);
        }
    }
}
