/*
 * Stand-in for the ironSource Ad Quality SDK (not served here; ads are not rebuilt): initialising
 * it succeeds and does nothing more.
 */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {

    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
    }
}
