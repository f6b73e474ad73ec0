/*
 * Holds a page of users that Gson fills from the "users" key. getItems, getUsers, setItems and
 * setUsers all share the one list, so getCount reflects the list last set. Neither setter copies
 * the list it is given.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeoplePage extends Page<User> {

    @SerializedName("users")
    private List<User> users;

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public List<User> getItems() {
        return users;
    }

    @Override
    public void setItems(List<User> items) {
        this.users = items;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
