/*
 * Shows the comments on one catch and lets the user add a new one. onCreate reads the catch from
 * the arguments, requests the first page of comments and builds a progress dialog and an error
 * dialog. onResponse fills the list or shows an empty message. Adding a comment sends an
 * AddCommentRequest. On success the comment goes to the top of the list and into newComments, the
 * comments added on this screen, which is saved across state restores and passed whole to the host
 * activity.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.adapter.CommentAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Comment;
import com.zalvitro.entity.CommentsPage;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnNewCommentListener;
import com.zalvitro.request.AddCommentRequest;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;

public class CommentsFragment extends ListFragment implements Response.Listener<CommentsPage>, Response.ErrorListener, View.OnClickListener {

    public static final String ARG_FISH_CATCH = "fish_catch";
    public static final String ARG_INVOKE_INPUT = "invoke_input";
    private FishCatch fishCatch;
    private TextView emptyText;
    private ProgressBar progressBar;
    private CommentAdapter adapter;
    private EditText commentText;
    /**
     * Comments posted from this screen, newest first. They are kept apart from the adapter so the
     * activity receives the full set after each addition.
     */
    private ArrayList<Comment> newComments;
    private boolean invokeInput;
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;

    /**
     * Success handler for AddCommentRequest. It clears the input, puts the new comment first in
     * both the adapter and newComments, then hands the whole list to the activity.
     */
    private Response.Listener<Comment> listener = new Response.Listener<Comment>() {
        @Override
        public void onResponse(Comment response) {
            progressDialog.dismiss();
            commentText.setText("");
            adapter.insert(response, 0);
            if(newComments == null){
                newComments = new ArrayList<>();
            }
            newComments.add(0, response);
            ((OnNewCommentListener)getActivity()).onNewComments(newComments);
        }
    };

    /**
     * A failed add only closes the progress dialog and shows the no-connection dialog. The typed
     * text stays in the field.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            errorDialog.show();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces, because the add-comment
        // handler and the adapter's image callback cast getActivity() to them. Any other activity
        // fails here on attach.
        if(!(activity instanceof OnNewCommentListener)){
            throw new IllegalArgumentException("Activity must implement "
                    + OnNewCommentListener.class.getSimpleName());
        }
        if(!(activity instanceof OnImageSelectedListener)){
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }
    }

    public static CommentsFragment newInstance(FishCatch fishCatch, boolean invokeInput) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FISH_CATCH, fishCatch);
        args.putBoolean(ARG_INVOKE_INPUT, invokeInput);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fishCatch = args.getParcelable(ARG_FISH_CATCH);
        invokeInput = args.getBoolean(ARG_INVOKE_INPUT);
        adapter = new CommentAdapter(getActivity());
        adapter.setBordered(true);
        adapter.setOnImageSelectedListener((OnImageSelectedListener)getActivity());
        setListAdapter(adapter);
        // Only page 1 of the comments is requested.
        String url = ApiHelper.getCommentsUrl(fishCatch.getId(), 1);
        BaseJsonRequest<CommentsPage> request =
                new BaseJsonRequest<CommentsPage>(getActivity(), CommentsPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
        // The dialogs are built once here and reused. onClick and the add-comment handlers assume
        // they already exist.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.comments_add_progress));
        errorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.comments_no_connection)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Restores the comments added before a recreation, so the next onNewComments call still
        // includes them.
        if(savedInstanceState != null) {
            newComments = savedInstanceState.getParcelableArrayList("newComments");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("newComments", newComments);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs that are open are dismissed on pause so they are not left showing over a paused
        // screen.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(errorDialog != null && errorDialog.isShowing()){
            errorDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments, container, false);
        progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        emptyText = (TextView) v.findViewById(android.R.id.empty);
        commentText = (EditText) v.findViewById(R.id.comment_add_text);
        v.findViewById(R.id.comment_add).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.comments_empty_container));
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        InsetDrawable dr = new InsetDrawable(getResources().getDrawable(R.drawable.divider), pad, 0, pad, 0);
        getListView().setDivider(dr);
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // A showing progress dialog means an add request is already running, so repeated taps do
        // not send duplicates.
        if(progressDialog.isShowing()){
            return;
        }
        progressDialog.show();
        // With an empty field, the tap closes the activity instead of posting a comment.
        if(TextUtils.isEmpty(commentText.getText())){
            getActivity().finish();
        }else {
            AddCommentRequest request = new AddCommentRequest(getActivity(), fishCatch, commentText.getText().toString(), listener, errorListener);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Load errors are shown in the empty text; the add-comment path uses its own error dialog.
        emptyText.setText("Error: " + error.getMessage());
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(CommentsPage response) {
        if (response.getItems().size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.comments_empty_text);
        } else {
            // Change notifications are switched off while the page's items are added, so the list
            // redraws once, on the notifyDataSetChanged after the loop.
            adapter.setNotifyOnChange(false);
            for (Comment c : response.getItems()) {
                adapter.add(c);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
