/*
 * Base for paginated Gson results. Subclasses supply the item list and its count, and this class
 * holds the shared paging and display flags.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Super-class that wraps paginated results that are
 * returned from Zalvitro API and used by the client
 */
public abstract class Page<T> {

    /**
     * Starts at -1, so a response without next_page reports no further pages. Any other value,
     * including 0, makes hasMorePages return true.
     */
    @SerializedName("next_page")
    private int nextPageNumber = -1;

    /**
     * The JSON key is capitalised, unlike the others here.
     */
    @SerializedName("Ad")
    private boolean ad;

    @SerializedName("tutorial_spots_enabled")
    private boolean tutorialSpotsEnabled;

    public abstract int getCount();
    public abstract List<T> getItems();
    public abstract void setItems(List<T> items);


    public boolean hasMorePages(){
        return (nextPageNumber != -1);
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public int getNextPageNumber() {
        return nextPageNumber;
    }

    public void setNextPageNumber(int nextPageNumber) {
        this.nextPageNumber = nextPageNumber;
    }

    public boolean isTutorialSpotsEnabled() {
        return tutorialSpotsEnabled;
    }

    public void setTutorialSpotsEnabled(boolean tutorialSpotsEnabled) {
        this.tutorialSpotsEnabled = tutorialSpotsEnabled;
    }
}
