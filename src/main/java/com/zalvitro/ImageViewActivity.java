/*
 * Shows a full-screen image for a URL passed as an intent extra. It uses a plain image fragment or
 * a tournament image fragment that carries a report button. The choice is not carried in the
 * intent but in a static flag: launchActivityWithReport sets it, and the next fresh onCreate reads
 * and clears it.
 */
package com.zalvitro;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.zalvitro.fragment.ImageDetailedFragment;
import com.zalvitro.fragment.TournamentImageDetailedFragment;

public class ImageViewActivity extends FragmentActivity {

    private static String EXTRA_URL = "url";

    // Set by launchActivityWithReport and consumed by the next onCreate
    private static boolean withReportButton = false;

    public static void launchActivity(Context context, String url) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void launchActivityWithReport(Context context, String url){
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Set before startActivity because the new activity reads it in onCreate.
        withReportButton = true;
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment managers restore the fragment that was shown before recreation.
            return;
        }
        // A recreated activity returns early and never reaches this check, so the flag is consumed
        // only by a first creation.
        if(!withReportButton) {
            String url = getIntent().getStringExtra(EXTRA_URL);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ImageDetailedFragment.newInstance(url))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }else{
            // Cleared before the fragment is built, so a later plain launch does not inherit the
            // report button.
            withReportButton = false;
            String url = getIntent().getStringExtra(EXTRA_URL);
            // This branch uses the framework fragment manager and the other uses the support one;
            // both put the fragment in the root content view.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, TournamentImageDetailedFragment.newInstance(url))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up goes to the declared parent activity through NavUtils.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
