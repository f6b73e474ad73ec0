/*
 * Hosts one picker screen whose fragment class, arguments, title and optional Done button come
 * from the launch intent built by getLaunchIntent, and turns the fragment's listener callbacks
 * into an activity result. Single-choice callbacks such as a fish, bait, weather location or catch
 * build a fresh result Intent and finish at once. Multi-choice and map callbacks write into
 * pendingData instead, which is returned only when the Done button is clicked. A fragment
 * implementing DropdownMenuFragment is wired to the dropdown header when attached, and any other
 * fragment disables it. The FB_REGISTRATION flag switches the theme and makes Back log the user
 * out.
 */
package com.zalvitro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalvitro.entity.BagLimit;
import com.zalvitro.entity.Bait;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Habitat;
import com.zalvitro.entity.User;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.AccountSettingsFragment;
import com.zalvitro.fragment.DropdownMenuFragment;
import com.zalvitro.fragment.RegisterFragment;
import com.zalvitro.fragment.TournamentEntrySuccesFragment;
import com.zalvitro.fragment.listener.OnBaitSelectedListener;
import com.zalvitro.fragment.listener.OnFishCatchAddedListener;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnLocationSelectedListener;
import com.zalvitro.fragment.listener.OnWeatherLocationSelectedListener;
import com.zalvitro.widget.DropdownMenu;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PickerActivity extends LocationActivity implements OnFishSelectedListener, OnImageSelectedListener,
        OnBaitSelectedListener, OnLocationSelectedListener, View.OnClickListener, OnWeatherLocationSelectedListener,
        RegisterFragment.RegisterListener, OnFishCatchAddedListener {

    public static final String PICKER_RESULT = "picker_result";

    public static final String PICKER_RESULT_ALT_1 = "picker_result_1";

    public static final String PICKER_RESULT_ALT_2 = "picker_result_2";

    public static final String EXTRA_FRAGMENT = "fragment";

    public static final String EXTRA_ARG = "args";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_SHOW_DONE_BUTTON = "show_done";

    private static final String FB_REGISTRATION = "fb_registration";

    private DropdownMenu dropdownMenu;

    /**
     * Collects results from callbacks that don't finish the screen; it starts with no extras,
     * which onClick reads as nothing chosen.
     */
    private Intent pendingData = new Intent();

    public static Intent getLaunchIntent(Context context, Class<? extends Fragment> classz, Bundle args, String title) {
        return getLaunchIntent(context, classz, args, title, false);
    }

    /**
     * Stores the fragment class by name so onCreate can rebuild it with Fragment.instantiate; args
     * and title are passed through unchanged.
     */
    public static Intent getLaunchIntent(Context context, Class<? extends Fragment> classz, Bundle args, String title,
                                         boolean showDoneButton) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, classz.getName());
        intent.putExtra(EXTRA_ARG, args);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_DONE_BUTTON, showDoneButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView below, so the
        // tournament-success screen hides its action bar here, ahead of layout inflation.
        if (TournamentEntrySuccesFragment.class.getName()
                .equals(getIntent().getStringExtra(PickerActivity.EXTRA_FRAGMENT))) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().hide();
        }

        boolean fbRegistration = getIntent().getBooleanExtra(FB_REGISTRATION, false);
        if (fbRegistration) {
            super.setTheme(R.style.AppTheme_Blue);
        } else {
            super.setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_picker);

        dropdownMenu = (DropdownMenu) findViewById(R.id.dropdown_layout);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARG);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        boolean showDoneButton = getIntent().getBooleanExtra(EXTRA_SHOW_DONE_BUTTON, false);
        // The custom Done view replaces the home icon and title; its click lands in onClick, which
        // returns pendingData.
        if (showDoneButton) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setCustomView(R.layout.ab_done);
            getActionBar().getCustomView().findViewById(R.id.save_menu_item).setOnClickListener(this);
        }

        // On recreation the fragment manager restores the previous fragment, so creating a new one
        // here would add a second copy; only the title needs resetting.
        if (savedInstanceState == null) {
            showFragment(Fragment.instantiate(this, fragmentClassName, args),
                    title);
        } else {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        boolean showDoneButton = getIntent().getBooleanExtra(EXTRA_SHOW_DONE_BUTTON, false);
        // Fragments restored inside super.onCreate attach before dropdownMenu is assigned, so the
        // null check skips them; with a Done button, a separate Done view is inflated and handed
        // to the dropdown menu along with the title.
        if (dropdownMenu != null && fragment instanceof DropdownMenuFragment) {
            if (showDoneButton) {
                View v = getLayoutInflater().inflate(R.layout.ab_done, null);
                v.findViewById(R.id.save_menu_item).setOnClickListener(this);
                dropdownMenu.attach(v, title, this, (DropdownMenuFragment) fragment);
            } else {
                dropdownMenu.attach(title, this, (DropdownMenuFragment) fragment);
            }
        } else if (dropdownMenu != null) {
            dropdownMenu.disable();
        }
    }

    @Override
    public void onBackPressed() {
        // With the registration flag set, leaving by Back signs the user out through
        // AccountSettingsFragment before the screen closes.
        boolean fbRegistration = getIntent().getBooleanExtra(FB_REGISTRATION, false);
        if (fbRegistration) {
            AccountSettingsFragment.logout(this);
            finish();
        }
        super.onBackPressed();
    }

    private void showFragment(Fragment fr, String title) {
        getActionBar().setTitle(title);
        getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.activity_content, fr)
                .commit();
    }

    @Override
    public void onFishSelected(Fish fish) {
        Intent data = new Intent();
        data.putExtra(PickerActivity.PICKER_RESULT, fish);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Replaces any earlier list under PICKER_RESULT; nothing is returned until the Done button is
     * clicked.
     */
    @Override
    public void onMultipleFishSelection(ArrayList<Fish> fish) {
        pendingData.putParcelableArrayListExtra(PICKER_RESULT, fish);
    }

    @Override
    public void onBaitSelected(Bait bait) {
        Intent data = new Intent();
        data.putExtra(PickerActivity.PICKER_RESULT, bait);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onShowBagSizeLimits(ArrayList<BagLimit> bagLimits) {

    }

    @Override
    public void onShowFishFollowers(Fish fish) {

    }

    @Override
    public void onImageSelected(String url) {
        ImageViewActivity.launchActivity(this, url);
    }

    @Override
    public void onShowWhereToFish(Habitat habitat) {

    }

    /**
     * Latitude and longitude go into pendingData as two doubles under PICKER_RESULT_ALT_1 and
     * PICKER_RESULT_ALT_2, so a later pick overwrites an earlier one and the caller reads both
     * keys after Done.
     */
    @Override
    public void onLocationSelected(LatLng location) {
        pendingData.putExtra(PickerActivity.PICKER_RESULT_ALT_1, location.latitude);
        pendingData.putExtra(PickerActivity.PICKER_RESULT_ALT_2, location.longitude);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_menu_item) {
            // getExtras is null while no callback has written to pendingData, so clicking Done
            // before any choice reports RESULT_CANCELED; after, for example, one map tap it
            // reports RESULT_OK with both coordinates.
            if (pendingData.getExtras() != null) {
                setResult(Activity.RESULT_OK, pendingData);
            } else {
                setResult(Activity.RESULT_CANCELED, null);
            }
            finish();
        }
    }

    @Override
    public void onWeatherLocationSelected(WeatherLocation weatherLocation) {
        Intent data = new Intent();
        data.putExtra(PickerActivity.PICKER_RESULT, weatherLocation);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onUserRegister(User user) {
        // The registered user is stored as the cached current user before the tutorial starts, and
        // the flags ask for the tutorial to clear the existing task rather than stack on top of
        // it.
        Intent intent = new Intent(this, TutorialActivity.class);
        EntityCacheSession.updateCurrentUser(this, user);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onFishCatchAdded(FishCatch fishCatch) {
        Intent intent = new Intent();
        // Catch results use the key result_fish_catch, not PICKER_RESULT, so callers must read
        // that key.
        intent.putExtra("result_fish_catch", fishCatch);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFishCatchDelete(FishCatch fishCatch) {
        // Besides dropping the catch from the entity cache, both the fish's and the current user's
        // catch counters are decremented locally, e.g. a fish with 5 catches then shows 4, before
        // the deleted catch is returned to the caller.
        EntityCacheSession.remove(fishCatch);
        int fishCatchCount = fishCatch.getFish().getCatchesCount();
        fishCatch.getFish().setCatchesCount(fishCatchCount - 1);
        User user = EntityCacheSession.getCurrentUser(this);
        user.setCatchesCount(user.getCatchesCount() - 1);
        Intent intent = new Intent();
        intent.putExtra("result_fish_catch", fishCatch);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
