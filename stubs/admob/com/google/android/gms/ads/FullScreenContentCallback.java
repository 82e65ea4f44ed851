/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here; ads are not rebuilt):
 * events of a full-screen ad that is shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
