/*
 * Hosts a dropdown menu under a custom action bar title, drawn over a dimming shadow. attach()
 * installs the title, whose click toggles the menu, and hands this layout to the fragment, which
 * also receives selections; addMenu() appends groups of checkable items. Tapping an item checks it
 * alone in its group, posts the listener call and closes the menu. Touches outside the menu and
 * the back key also close it.
 */
package com.zalvitro.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.KeyEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.fragment.DropdownMenuFragment;

public class DropdownMenu extends FrameLayout {

    private View shadow;
    /**
     * The last child of this layout, found lazily by initMenu. Each of its children is one item
     * group, and a group's index is what addMenu returns and setSelection takes.
     */
    private LinearLayout menu;
    private LayoutInflater inflater;
    private OnDropDownItemSelectedListener listener;

    public DropdownMenu(Context context) {
        super(context);
        init();
    }

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        // Lets the layout hold focus, which it needs in order to receive the back key events
        // handled in onKeyDown and onKeyUp.
        setFocusableInTouchMode(true);
    }

    /**
     * Items are found by tag, which findViewWithTag compares with equals. An unknown item, or one
     * that is already checked, changes nothing and does not notify the listener.
     */
    public void setSelection(int groupIndex, DropDownItem selected) {
        LinearLayout menuGroup = (LinearLayout) menu.getChildAt(groupIndex);
        View v = menuGroup.findViewWithTag(selected);

        if (v != null) {
            updateListener(v, menuGroup);
        }
    }

    /**
     * Returns the new group's index in the menu, for example 0 for the first group after clear and
     * 1 for the next. selected must be non-null, because every item is compared to it with equals.
     */
    public int addMenu(DropDownItem selected, DropDownItem... items) {
        final LinearLayout menuGroup = (LinearLayout) inflater.inflate(R.layout.ab_dropdown_item_group, null);
        OnClickListener clickEvent = new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateListener(v, menuGroup);
                hide();
            }
        };

        for (int i = 0; i < items.length; i++) {
            DropDownItem menuItem = items[i];
            CheckedTextView view = (CheckedTextView) inflater.inflate(R.layout.ab_dropdown_item, null);
            Drawable dr = getResources().getDrawable(menuItem.getIcon());
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            view.setText(menuItem.getTitle());
            view.setOnClickListener(clickEvent);
            view.setTag(menuItem);
            view.setChecked(selected.equals(menuItem));
            view.setCompoundDrawables(dr, null, null, null);

            // Rounded top and bottom backgrounds frame the group: three items get top, middle and
            // bottom, while a single item gets only the top one because the first test wins.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.bg_dropdown_top);
            } else if (i == items.length - 1) {
                view.setBackgroundResource(R.drawable.bg_dropdown_bottom);
            } else {
                view.setBackgroundResource(R.drawable.bg_dropdown_middle);
            }

            menuGroup.addView(view);
        }

        initMenu();
        menu.addView(menuGroup);

        return menu.getChildCount() - 1;
    }

    private void initMenu() {
        if (menu == null) {
            menu = (LinearLayout) getChildAt(getChildCount() - 1);
        }

        if (menu != null) {
            menu.setVisibility(View.GONE);
            menu.setClickable(true);
            disable();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initMenu();
    }

    private void updateListener(final View v, final LinearLayout menuGroup) {
        CheckedTextView ctv = (CheckedTextView) v;
        if (!ctv.isChecked()) {
            // disable all other items
            for (int i = 0; i < menuGroup.getChildCount(); i++) {
                CheckedTextView child = (CheckedTextView) menuGroup.getChildAt(i);
                child.setChecked(false);
            }

            // enable the item that we've select
            ctv.setChecked(true);

            // Posting defers the callback until the current click handling has finished, including
            // the hide in addMenu's click listener.
            v.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDropDownItemSelected((DropDownItem) v.getTag());
                }
            });
        }
    }

    public void setListener(OnDropDownItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Handles touches outside of the menu view, when menu is visible.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, every touch outside it is intercepted, so the content underneath
        // gets none of them. A down, up or cancel also closes the menu.
        boolean handle = true;
        if (hasVisibleMenu()) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // The menu's edges are in this layout's coordinates, the same as the event's, and they
            // are inclusive. A hit is passed to the menu and not intercepted, so its items still
            // get the touch.
            if (x >= menu.getLeft() && x <= menu.getRight() && y >= menu.getTop() && y <= menu.getBottom()) {
                // disabling interception if child view is hit
                menu.onTouchEvent(ev);
                return false;
            }

            if (hasVisibleMenu()) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                    hide();
                }
            }
        } else {
            handle = super.onInterceptTouchEvent(ev);
        }

        return handle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && hasVisibleMenu()) {
            // Tracking the down event and consuming it keeps the back key from reaching the
            // activity; the menu closes on the matching key up.
            KeyEventCompat.startTracking(event);
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && hasVisibleMenu()) {
            hide();
            handle = true;
        } else {
            handle = super.onKeyUp(keyCode, event);
        }

        return handle;
    }

    private boolean hasVisibleMenu() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    public void show() {
        menu.setVisibility(View.VISIBLE);
        menu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
        shadow.setVisibility(View.VISIBLE);
        shadow.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shadow_fade_in));

    }

    public void hide() {
        menu.setVisibility(View.GONE);
        menu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
        shadow.setVisibility(View.GONE);
        shadow.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shadow_fade_out));
    }

    public void disable() {
        // disable clicking
        getChildAt(getChildCount() - 1).setVisibility(View.GONE);
    }

    public void toggle() {
        if (hasVisibleMenu()) {
            hide();
        } else {
            show();
        }
    }

    public void clear() {
        if (menu != null) {
            menu.removeAllViews();
        }
    }

    public void attach(String title, Activity activity, DropdownMenuFragment fragment) {
        attach(null, title, activity, fragment);
    }

    /**
     * Order matters here: old groups are cleared before the fragment's initDropdownMenu runs, and
     * the menu and shadow are hidden last, so the menu always starts closed.
     */
    public void attach(View contentView, String title, Activity activity, DropdownMenuFragment fragment) {
        // clearing previous menu
        clear();

        // enabling dropdown menu visibility
        setVisibility(View.VISIBLE);

        // setting data to dropdown menu
        setListener(fragment);

        // setting custom screen title (dropdown menu)
        ActionBar.LayoutParams params;
        View v;
        TextView txtTitle;

        // Without a content view, the title alone is centered and wrapped. With one, the content
        // view goes first in a full-width container that already holds the title view, which is
        // found by id.
        if (contentView == null) {
            // if no content view specified, using default text view
            params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            txtTitle = (TextView) activity.getLayoutInflater().inflate(R.layout.ab_dropdown_title, null);
            v = txtTitle;
        } else {
            // else implementing custom title view, that includes dropdown menu header
            params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v = activity.getLayoutInflater().inflate(R.layout.ab_dropdown_container, null);
            ((ViewGroup) v).addView(contentView, 0);
            txtTitle = (TextView) ((ViewGroup) v).findViewById(R.id.ab_dropdown_title);
        }

        txtTitle.setText(title);

        txtTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        activity.setTitle(null);
        activity.getActionBar().setTitle(null);
        activity.getActionBar().setDisplayShowCustomEnabled(true);
        activity.getActionBar().setCustomView(v, params);

        // setting drop down menu dim background ( shadow )
        if (shadow == null) {
            shadow = new View(getContext());
            shadow.setBackgroundColor(getContext().getResources().getColor(R.color.shadow_color));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Inserting at the last index puts the shadow just before the menu: children content,
            // menu become content, shadow, menu. The shadow therefore dims the content but not the
            // menu.
            addView(shadow, getChildCount() - 1, lp);
        }

        //Activate menu items
        fragment.initDropdownMenu(activity, this);

        // hiding dropdown menu and shadow
        menu.setVisibility(View.GONE);
        // Hidden after the fragment's initDropdownMenu call, so attach leaves both closed whatever
        // that call did; the menu must exist by then.
        shadow.setVisibility(View.GONE);
    }

    /**
     * getTitle and getIcon return resource ids, read by setText and getDrawable in addMenu. Items
     * also serve as view tags and are matched with equals.
     */
    public static interface DropDownItem {

        public int getId();

        public int getTitle();

        public int getIcon();
    }

    public static interface OnDropDownItemSelectedListener {

        public void onDropDownItemSelected(DropDownItem item);
    }
}
