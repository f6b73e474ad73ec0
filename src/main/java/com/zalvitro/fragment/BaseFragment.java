/*
 * Lets subclasses mark a request as running with indicateRequestStart and indicateRequestStop.
 * Each change is forwarded to the host activity when it implements LoadingIndicatorListener. The
 * default onErrorResponse clears the flag and shows the Volley message in an error dialog. onStop
 * hides the soft keyboard.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.zalvitro.util.DialogHelper;

/**
 * Base fragment for handling error responses and to show loading indicator.
 */
public abstract class BaseFragment extends Fragment implements ErrorListener {

    private LoadingIndicatorListener loadingListener;
    /**
     * A single boolean, not a count. Two overlapping starts followed by one stop report idle.
     */
    private boolean isRequestRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is optional. Without it, only the flag changes.
        if (activity instanceof LoadingIndicatorListener)
            loadingListener = (LoadingIndicatorListener) activity;
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    protected void hideKeyboard() {
        // Finds whichever view in the fragment has focus. The keyboard is hidden through that
        // view's window token, and nothing happens when no view has focus.
        View view = getView().findFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void indicateRequestStart() {
        isRequestRunning = true;
        if (loadingListener != null)
            loadingListener.onLoadingStart();
    }

    protected void indicateRequestStop() {
        isRequestRunning = false;
        if (loadingListener != null)
            loadingListener.onLoadingStop();
    }

    public boolean isRequestRunning() {
        return isRequestRunning;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        indicateRequestStop();
        // The flag and indicator are reset before the dialog appears, so the UI does not stay in a
        // loading state after a failure.
        DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
    }
}
