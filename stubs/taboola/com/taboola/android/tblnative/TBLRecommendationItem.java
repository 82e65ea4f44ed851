/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): a recommended item
 * of a native feed, which makes the views that show it. No item is fetched here, so its views
 * are empty and it has no branding or description.
 */
package com.taboola.android.tblnative;

import android.content.Context;

public class TBLRecommendationItem {

    public TBLImageView getThumbnailView(Context context) {
        return new TBLImageView(context);
    }

    public TBLTextView getTitleView(Context context) {
        return new TBLTextView(context);
    }

    public TBLTextView getBrandingView(Context context) {
        return null;
    }

    public TBLTextView getDescriptionView(Context context) {
        return null;
    }
}
