/*
 * Runs the onboarding tutorial as a sequence of fragments in which the fragment back-stack depth
 * is the current step: the intro sits at depth 0 and each Next press pushes the fragment for the
 * next step. Step fragments report back through the listener callbacks, which mark steps done in
 * completedStepsStatus and advance or finish. Whenever the depth changes, onBackStackChanged
 * refreshes the Next menu item, the action bar title, the content padding and the hint banner.
 * Completing the tutorial opens MainActivity and closes this screen. When
 * BaseRequest.TUTORIAL_SPOTS_ENABLED is false, switch fall-through skips the spots step.
 */
package com.zalvitro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.fragment.TutorialCompletedFragment;
import com.zalvitro.fragment.TutorialFishFragment;
import com.zalvitro.fragment.TutorialFriendsFragment;
import com.zalvitro.fragment.TutorialIntroFragment;
import com.zalvitro.fragment.TutorialSpotsFragment;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnTutorialCompletedListener;
import com.zalvitro.fragment.listener.OnTutorialStartedListener;
import com.zalvitro.fragment.listener.OnTutorialStepCompletedListener;
import com.zalvitro.request.BaseRequest;

public class TutorialActivity extends LocationActivity implements FragmentManager.OnBackStackChangedListener,
        OnTutorialStartedListener, OnImageSelectedListener, OnTutorialStepCompletedListener,
        OnTutorialCompletedListener, View.OnClickListener {

    private static final int STEP_FISH = 1;

    private static final int STEP_FRIENDS = 2;

    private static final int STEP_SPOTS = 3;

    private static final int STEP_COMPLETED = 4;

    private static final String SAVED_STATUS = "completedStepsStatus";

    private View contentView;

    /**
     * Indexed by back-stack depth from 0 to STEP_COMPLETED, so it has STEP_COMPLETED + 1 entries;
     * it is saved and restored across recreation.
     */
    private boolean[] completedStepsStatus = new boolean[STEP_COMPLETED + 1];

    private MenuItem next;

    private TextView hintTextView;

    private View hintView;

    private View closeHint;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.activity_tutorial, null);
        setContentView(contentView);

        hintView = findViewById(R.id.tutorial_hint);
        hintTextView = (TextView) findViewById(R.id.tutorial_hint_msg);

        closeHint = findViewById(R.id.tutorial_close_hint);
        closeHint.setOnClickListener(this);

        // The intro is the base fragment and is not added to the back stack, so its depth is 0; on
        // recreation the fragment manager restores the stack and only the step flags need
        // reloading.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, new TutorialIntroFragment()).commit();
        } else {
            completedStepsStatus = savedInstanceState.getBooleanArray(SAVED_STATUS);
        }
        getFragmentManager().addOnBackStackChangedListener(this);
        updateActionBarVisibility();
        // Runs after updateActionBarVisibility, so a hint that call showed for the restored step
        // stays hidden until the back stack next changes.
        hideHint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(SAVED_STATUS, completedStepsStatus);
    }

    private void updateActionBarVisibility() {

        String title = null;

        // Depth maps straight to the step constants; e.g. depth 2 is the friends step, which hides
        // the follow-all view and shows the close-hint icon.
        switch (getFragmentManager().getBackStackEntryCount()) {

            case STEP_FISH:
                title = getString(R.string.tutorial_fav_fish);
                getActionBar().show();
                showHint(getString(R.string.tutorial_fav_fish_hint));
                break;

            case STEP_FRIENDS:
                ((TextView) findViewById(R.id.tutorial_follow_all)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.tutorial_close_hint)).setVisibility(View.VISIBLE);
                title = getString(R.string.tutorial_find_friends);
                getActionBar().show();
                showHint(getString(R.string.tutorial_find_friends_hint));
                break;

            case STEP_SPOTS:
                // With the spots step disabled, control falls through to default, so at depth 3
                // the completed screen hides both the bar and the hint.
                if (BaseRequest.TUTORIAL_SPOTS_ENABLED) {
                    title = getString(R.string.tutorial_where_do_you_fish);
                    getActionBar().show();
                    showHint(getString(R.string.tutorial_where_do_you_fish_hint));
                    break;
                }

            default:
                hideHint();
                getActionBar().hide();
                break;
        }

        // Title stays null for steps that hide the bar.
        getActionBar().setTitle(title);

        // Content is padded down by the theme's action bar height while the bar is visible and
        // reset to zero when it is hidden; if the attribute doesn't resolve, the padding is left
        // unchanged.
        if (getActionBar().isShowing()) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int dimen = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                contentView.setPadding(0, dimen, 0, 0);
            }
        } else {
            contentView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tutorial_menu, menu);
        next = menu.findItem(R.id.tutorial_next);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        int currentStep = getFragmentManager().getBackStackEntryCount();
        next.setEnabled(completedStepsStatus[currentStep]);
        next.setEnabled(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.tutorial_next:
                showNextFragment();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showNextFragment() {
        Fragment fr = null;
        // The next step is one past the current depth; e.g. from the intro at depth 0 nextStep is
        // 1 and the fish fragment is pushed.
        int nextStep = getFragmentManager().getBackStackEntryCount() + 1;
        switch (nextStep) {

            case STEP_FISH:
                fr = new TutorialFishFragment();
                break;

            case STEP_FRIENDS:
                fr = new TutorialFriendsFragment();
                break;

            case STEP_SPOTS:
                // Reaching spots or completion marks that index done on the way in; with spots
                // disabled, control falls into STEP_COMPLETED with nextStep still 3, so the
                // completed fragment is pushed at depth 3.
                completedStepsStatus[nextStep] = true;
                if (BaseRequest.TUTORIAL_SPOTS_ENABLED) {
                    fr = new TutorialSpotsFragment();
                    break;
                }

            case STEP_COMPLETED:
                completedStepsStatus[nextStep] = true;
                fr = new TutorialCompletedFragment();
                break;

            // Past STEP_COMPLETED no fragment is created and nothing is pushed.
            default:
                break;
        }
        if (fr != null) {
            showFragment(fr, true);
            next.setEnabled(completedStepsStatus[nextStep]);
            next.setEnabled(true);
        }
    }

    private void showFragment(Fragment fr, boolean addToBack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.activity_content, fr);
        // Adding to the back stack is what raises the depth the step logic reads, and Back pops to
        // the previous step.
        if (addToBack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onBackStackChanged() {
        // Called after each push or pop, so the depth read here is already the new step.
        int currentStep = getFragmentManager().getBackStackEntryCount();
        next.setEnabled(completedStepsStatus[currentStep]);
        next.setEnabled(true);
        updateActionBarVisibility();
    }

    @Override
    public void onTutorialStarted() {
        showNextFragment();
    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivity(this, url);
    }

    @Override
    public void onTutorialCompleted() {
        // MainActivity is started before this activity finishes, so the tutorial does not stay on
        // the back stack.
        MainActivity.launchActivity(this, true);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tutorial_close_hint:
                hideHint();
                break;
            default:
                break;
        }
    }

    private void showHint(String msg) {
        hintView.setVisibility(View.VISIBLE);
        hintTextView.setText(msg);
    }

    private void hideHint() {
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onTutorialStepCompleted() {
        // Marks the step at the current depth as done and enables Next so the user can move on.
        int currentStep = getFragmentManager().getBackStackEntryCount();
        completedStepsStatus[currentStep] = true;
        next.setEnabled(true);
    }
}
