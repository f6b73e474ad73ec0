/*
 * Creates banner AdViews when stored preferences allow ads, keeping each one hidden until an ad
 * has loaded. initAd(View, int) finds a container inside the view and adds the banner to it.
 * initAd(Context) builds the AdView with the stored ad unit id, starts loading and returns it. It
 * returns null when ads are off.
 */
package com.zalvitro.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    private AdHelper() {}

    @SuppressWarnings("deprecation")
    public static void initAd(View view, int adResId) {
        // When ads are enabled, the container id must exist inside view, because addView is called
        // on the result.
        ViewGroup adContainer = (ViewGroup)view.findViewById(adResId);

        AdView adView = initAd(view.getContext());
        if (adView != null) {
            adContainer.addView(adView);
        }
    }

    public static AdView initAd(Context context) {
        AdView adView = null;
        if (SharedPreferenceHelper.isLoadAd(context)) {
            adView = new AdView(context);
            adView.setAdUnitId(SharedPreferenceHelper.getAdToken(context));
            adView.setAdSize(AdSize.BANNER);
            // GONE takes no layout space, so a pending or failed load leaves no empty slot. The
            // listener below reveals the banner only after onAdLoaded.
            adView.setVisibility(View.GONE);
            // A final copy is needed for the anonymous listener to reference the view.
            final AdView view = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    view.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        return adView;
    }

}
