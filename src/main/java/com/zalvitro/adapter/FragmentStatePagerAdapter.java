/*
 * Hands framework fragments to a ViewPager. For each position it keeps either a live fragment in
 * fragments or, for pages that have left the pager, only the state saved from them in savedState.
 * instantiateItem and destroyItem queue their adds and removes on one shared transaction, which
 * finishUpdate commits and runs, so each pager update cycle ends with those changes applied
 * together. setPrimaryItem gives the menu and the user-visible hint to the current page alone.
 * saveState packs both lists into a Bundle, and restoreState rebuilds them, taking the live
 * fragments back from the fragment manager.
 */
package com.zalvitro.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter for framework fragments that removes pages as they leave the pager and keeps only
 * their saved state, which comes back when the page is shown again or the pager is restored.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Opened by the first add or remove of an update and cleared in finishUpdate after it is
     * committed.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Indexed by position, with null where no state has been saved for that position.
     */
    private ArrayList<Fragment.SavedState> savedState = new ArrayList<>();
    /**
     * Indexed by position, with null where no fragment is live. It is padded with nulls to grow
     * and is only emptied in restoreState.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page still held (e.g. after notifyDataSetChanged) is reused as it is.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // State saved when this position was last destroyed goes onto the new fragment before it
        // is added, so the page comes back as it was left.
        if (savedState.size() > position) {
            Fragment.SavedState fss = savedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so that set() has a slot. With size 2 and position 4, three nulls are
        // added and index 4 becomes valid.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start without menu or visible hint; setPrimaryItem turns these on for the page
        // in front.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        // Only queued here; the fragment is attached when finishUpdate commits the transaction.
        curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        // The state is taken before the remove is queued, while the fragment is still attached to
        // the manager.
        savedState.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        // Emptying the slot makes the next instantiateItem for this position build a fresh
        // fragment from getItem and apply the saved state.
        fragments.set(position, null);

        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, so repeated calls for the same page change
        // nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitAllowingStateLoss lets the commit go ahead even after the host's state was
            // saved. executePendingTransactions then applies it at once, so added fragments have
            // views when the pager matches them in isViewFromObject.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by identity between the pager's child view and the fragment's root
        // view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedState.size()];
            savedState.toArray(fss);
            // Stored under "states", the key restoreState reads back.
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // Only fragments that are still added are stored, each under "f" plus its position;
            // for example, position 3 goes under "f3".
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The bundle needs the pager's class loader to unmarshal the SavedState objects inside
            // it.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedState.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedState.add((Fragment.SavedState) fs);
                }
            }
            // Pages the fragment manager restored itself are taken back under their positions.
            for (String key : bundle.keySet()) {
                // "states" does not start with "f" and is skipped. A key such as "f3" yields index
                // 3 once the leading "f" is dropped.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start without a menu until setPrimaryItem picks the
                        // page in front.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
