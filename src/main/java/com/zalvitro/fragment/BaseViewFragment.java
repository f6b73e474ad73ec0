/*
 * Holds the list of items shown by a subclass and tells it when the data changes: setItems(null)
 * marks the fragment uninitialized and calls onItemsLoading, while a list marks it initialized and
 * calls onNewItemsCallback. onActivityCreated delivers the list again if it was set earlier. The
 * hosting activity must implement OnImageSelectedListener, and image selections are passed on to
 * it.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zalvitro.fragment.listener.OnImageSelectedListener;

import java.util.List;

public abstract class BaseViewFragment<T> extends Fragment implements OnImageSelectedListener {

    /**
     * True only while a non-null list is held; set by setItems.
     */
    private boolean initialized;
    private List<T> items;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }
    }

    /**
     * Delivers the items if they were already set before the activity was created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isInitialized()) {
            onNewItemsCallback(getItems());
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The callbacks run at once, even before the fragment has a view, so overrides must cope with
     * views that are not yet created.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (items == null) {
            initialized = false;
            onItemsLoading();
        } else {
            initialized = true;
            onNewItemsCallback(items);
        }
    }

    public void onLoadingError(String errorMsg) {

    }

    protected void onNewItemsCallback(List<T> items) {

    }

    protected void onItemsLoading() {

    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Safe to cast because onAttach rejects activities that do not implement the interface.
     */
    @Override
    public void onImageSelected(String imageUrl) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(imageUrl);
    }
}
