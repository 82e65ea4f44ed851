/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): a page that builds
 * classic feed units.
 */
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicPage {

    TBLClassicPage(String pageUrl, String pageType) {
    }

    public void setTargetType(String targetType) {
    }

    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        return new TBLClassicUnit(context, listener);
    }
}
