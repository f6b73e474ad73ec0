// Stand-in for Google Mobile Ads (not served; needs Google's ad service).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
