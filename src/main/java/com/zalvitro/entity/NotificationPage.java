package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of notifications, with the running challenge when the server advertises one. The count
 * follows the list, because the adapter inserts an ad row and removes deleted catches.
 */
public class NotificationPage extends Page<Notification> {

    @SerializedName("notifications")
    private ArrayList<Notification> notifications;

    @SerializedName("challenge")
    private Challenge challenge;

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public List<Notification> getItems() {
        return notifications;
    }

    @Override
    public void setItems(List<Notification> items) {
        notifications = new ArrayList<>(items);
    }

    public Challenge getChallenge() {
        return challenge;
    }
}
