/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here; ads are not rebuilt):
 * events of a banner or native ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
