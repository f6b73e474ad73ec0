/*
 * Shows a horizontally scrolling row of tabs, one per ViewPager page, and keeps it in step with
 * the pager. setViewPager creates one TextView per page title inside the inner TabStrip and
 * registers InternalViewPagerListener on the pager. That listener passes each scroll position and
 * fraction to TabStrip, which redraws the underline between two tabs, and scrolls this view to
 * keep the current tab near the left edge. Tapping a tab sets the pager's current item, and the
 * change returns through the same listener. Every page event is then passed on to an optional
 * outside listener.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one TextView per page title in a LinearLayout (child 0), with an
 * underline under the selected tab that follows the swipe, and dividers between tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours for the selected tab's underline and the divider after each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Converted to pixels in the constructor; for example, 24 dips at density 2.0 gives 48 px kept
     * visible before the selected tab.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final int titleOffset;
    /**
     * Read only in populateTabStrip, so a change takes effect on the next setViewPager.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Optional; it receives each pager event after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * A single instance is kept so that setViewPager can remove exactly the listener it added to
     * the previous pager.
     */
    private final InternalViewPagerListener internalPageListener = new InternalViewPagerListener();
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, which evenly distributed tabs need in
        // order to fill the row.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        // TabStrip is the only child, so every tab is a child of tabStrip and not of this view.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Colours are read at draw time, so a redraw is enough to apply a new colorizer.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Each tab gets an equal share of the width instead of its text width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Gets the pager's page changes as well; the pager keeps its own listeners.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the previous tabs so they are not mixed with the new pager's tabs; passing null
        // leaves the strip empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // Detaches from the previous pager so that its page changes no longer move this strip.
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            int padding = (int) (TAB_VIEW_PADDING_DIPS * density);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Width 0 with weight 1 makes the LinearLayout split its width equally; without
                // this each tab wraps its text.
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager is changed here; the selected state, underline and scroll
                    // follow through InternalViewPagerListener.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            // Sets only the initial selection, and onPageSelected updates it afterwards.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls to the pager's current tab, without an offset, when the view is attached to
            // a window.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // Any index with no matching tab, including every index when there are no tabs, leaves the
        // scroll unchanged.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // For example, a tab at left 300 px with offset 40 and a titleOffset of 48 scrolls to 292.
        // The first tab at rest is not shifted back, so it scrolls to its own left edge.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in view.
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state from onPageScrollStateChanged; onPageSelected uses it to tell a jump from
         * a swipe, since a swipe already moves the underline in onPageScrolled.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Turns the swipe fraction into pixels of the current tab's width; for example, 0.25
            // of a 200 px tab gives 50 px, so the scroll glides toward the next tab.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // A jump without a swipe: move the underline straight to the new tab.
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab, the one at position, ends up in the selected state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The tab row. Draws the selected tab's underline (blended between tabs while
     * swiping) and a divider after every tab but the last.
     */
    private static class TabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        /**
         * A fraction of the strip's height; for example, a 96 px strip gets 48 px dividers.
         */
        private static final float DIVIDER_HEIGHT = 0.5f;
        /**
         * Used only when no colorizer is set.
         */
        private static final int DEFAULT_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

        private final int selectedIndicatorThickness;
        private final Paint paint = new Paint();
        private final Paint dividerPaint = new Paint();
        private TabColorizer colorizer;
        /**
         * The tab at or left of the pager's position, paired with selectionOffset, which runs from
         * 0 to 1 toward the next tab.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this flag no underline or divider
            // would be painted.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            // Dividers are drawn 1 dip wide.
            dividerPaint.setStrokeWidth((int) (1 * density));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);

            // With no tabs, getChildAt would return null, so the underline is skipped.
            if (childCount > 0) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColor(selectedPosition);
                // Blending and sliding happen only mid-swipe and only when a next tab exists.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    int nextColor = indicatorColor(selectedPosition + 1);
                    if (color != nextColor) {
                        // The next tab's colour goes first, so an offset of 0.3 mixes 30% of it
                        // into the current colour.
                        color = blendColors(nextColor, color, selectionOffset);
                    }
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // Linear interpolation between the two tabs' edges; for example, a current
                    // left of 0, a next left of 200 and an offset of 0.25 give 50.
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
                }
                paint.setColor(color);
                canvas.drawRect(left, height - selectedIndicatorThickness, right, height, paint);
            }

            // Centres the divider vertically; for example, a 96 px height with a 48 px divider
            // starts it at 24.
            final int separatorTop = (height - dividerHeightPx) / 2;
            // Stops one short of childCount, so there is no divider after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(colorizer != null ? colorizer.getDividerColor(i) : DEFAULT_DIVIDER_COLOR);
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                        separatorTop + dividerHeightPx, dividerPaint);
            }
        }

        private int indicatorColor(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : DEFAULT_COLOR;
        }

        /**
         * Mixes two colours channel by channel; ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            // Each channel is weighted separately and truncated; for example, a red of 255 and a
            // red of 0 at ratio 0.5 give 127.
            int r = (int) ((((color1 >> 16) & 0xFF) * ratio) + (((color2 >> 16) & 0xFF) * inverseRatio));
            int g = (int) ((((color1 >> 8) & 0xFF) * ratio) + (((color2 >> 8) & 0xFF) * inverseRatio));
            int b = (int) (((color1 & 0xFF) * ratio) + ((color2 & 0xFF) * inverseRatio));
            // The inputs' alpha is ignored, so the result is always fully opaque.
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }
}
