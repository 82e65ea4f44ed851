/*
 * Stand-in for Google's User Messaging Platform (not served here; consent is not rebuilt): a consent
 * form (none is ever built here).
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
