/*
 * Entry screen that either sends a user with a stored session and a cached user straight to the
 * main screen, or walks them through login, registration and password recovery. Each further
 * screen is pushed on the fragment back stack over a root initial fragment. The back stack
 * listener hides the action bar whenever the stack empties, and showFragment shows it again when
 * the first screen is pushed. Login stores the user and finishes into the main screen;
 * registration does the same into the tutorial.
 */
package com.zalvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.ForgotPasswordFragment;
import com.zalvitro.fragment.InitialFragment;
import com.zalvitro.fragment.LoadingIndicatorListener;
import com.zalvitro.fragment.LoginFragment;
import com.zalvitro.fragment.LoginListener;
import com.zalvitro.fragment.LoginMethod;
import com.zalvitro.fragment.RegisterFragment;
import com.zalvitro.util.SharedPreferenceHelper;

public class InitialActivity extends Activity implements LoginListener, LoadingIndicatorListener,
        RegisterFragment.RegisterListener, ForgotPasswordFragment.PasswordRestoreListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Null until onLoadingStart first runs; onLoadingStop dismisses it only when it exists.
     */
    private ProgressDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored session with a cached user skips this screen. A session without a cached user
        // falls through to the login flow without resetting the counters.
        if (SharedPreferenceHelper.getSession(this) != null) {
            User user = EntityCacheSession.getCurrentUser(this);
            if (user != null) {
                MainActivity.launchActivity(this, false);
                finish();
                return;
            }
        } else {
            // Both counters are reset only when no session is stored.
            SharedPreferenceHelper.saveEmailConfirmationCount(this, 0);
            SharedPreferenceHelper.savePictureSessionCount(this, 0);
        }

        // On recreation the fragment manager restores the existing fragments. The initial fragment
        // is added only on first creation and without a back stack entry, so it stays the root.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new InitialFragment())
                    .commit();
        }

        getFragmentManager().addOnBackStackChangedListener(this);
        // Called once directly so the action bar is hidden on the root screen, where the back
        // stack is empty.
        onBackStackChanged();
    }

    @Override
    public void onLoginMethodSelected(int loginMethod) {
        switch (loginMethod) {
            case LoginMethod.LOGIN_REGULAR:
                showFragment(new LoginFragment(), R.string.login_ab_title);
                break;

            case LoginMethod.LOGIN_JOIN:
                showFragment(new RegisterFragment(), R.string.join_ab_title);
                break;

            default:
                // Any other login method is ignored.
                break;
        }
    }

    private void showFragment(Fragment fr, int resTitle) {
        getActionBar().setTitle(resTitle);
        showFragment(fr);
    }

    private void showFragment(Fragment fr) {
        showFragment(fr, true);
    }

    private void showFragment(Fragment fr, boolean showActionbar) {
        // The up arrow and action bar are turned on only when the first screen is pushed over the
        // root; deeper pushes leave them as they are.
        if (showActionbar && getFragmentManager().getBackStackEntryCount() == 0) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().show();
        }

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fr)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Pop everything back to the initial screen
                FragmentManager.BackStackEntry bs = getFragmentManager().getBackStackEntryAt(0);
                // Entry 0 is the first screen pushed over the root. POP_BACK_STACK_INCLUSIVE
                // removes it too, leaving the initial fragment, and onBackStackChanged then hides
                // the action bar.
                getFragmentManager().popBackStack(bs.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackStackChanged() {
        // Only hides the bar; showing it again is left to showFragment.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActionBar().hide();
        }
    }

    @Override
    public void onForgotPassword() {
        // Keeps whatever title the action bar already shows.
        showFragment(new ForgotPasswordFragment());
    }

    @Override
    public void onLoginCompleted(User user) {
        // Stores the user as current before leaving. finish removes this screen, so pressing back
        // on the main screen does not return to login.
        EntityCacheSession.updateCurrentUser(this, user);
        MainActivity.launchActivity(this, false);
        finish();
    }

    @Override
    public void onLoadingStart() {
        loginDialog = ProgressDialog.show(this, null, getString(R.string.login_loading));
    }

    @Override
    public void onLoadingStop() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onUserRegister(User user) {
        EntityCacheSession.updateCurrentUser(this, user);
        // New registrations go to the tutorial instead of the main screen.
        TutorialActivity.launchActivity(this);
        finish();
    }

    @Override
    public void onPasswordCompleted() {
        // The class name serves as the tag, so an instance already found under it is shown again
        // instead of creating a second one.
        String tag = RestoreCompletedDialog.class.getSimpleName();

        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new RestoreCompletedDialog();
        }
        dialog.show(getFragmentManager(), tag);
    }

    public static class RestoreCompletedDialog extends DialogFragment implements DialogInterface.OnClickListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.forgot_completed_dlg_title)
                    .setMessage(R.string.forgot_completed_dlg_msg)
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Pops the topmost pushed screen. The dialog itself is shown by tag and is not
                    // a back stack entry.
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
