/*
 * Single callback receiving a list of newly arrived comments.
 */
package com.zalvitro.fragment.listener;

import com.zalvitro.entity.Comment;

import java.util.ArrayList;

public interface OnNewCommentListener {

    public void onNewComments(ArrayList<Comment> commentList);

}
