/*
 * Stand-in for Google's User Messaging Platform (not served here; consent is not rebuilt): a consent
 * form (none is ever built here) and its dismissal listener.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
