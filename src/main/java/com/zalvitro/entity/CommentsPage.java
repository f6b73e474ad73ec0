/*
 * Page of comments that serves Page's item accessors from the "comments" JSON list.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentsPage extends Page<Comment> {

    @SerializedName("comments")
    private ArrayList<Comment> comments;

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public List<Comment> getItems() {
        return comments;
    }

    @Override
    public void setItems(List<Comment> items) {
        // The items are copied into a new ArrayList, so later changes to the caller's list do not
        // reach this page.
        comments = new ArrayList<>(items);
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
