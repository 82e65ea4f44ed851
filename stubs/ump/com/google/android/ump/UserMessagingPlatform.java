/*
 * Stand-in for Google's User Messaging Platform (user-messaging-platform is not served here; consent
 * is not rebuilt). No consent form is configured, so none is ever required or shown: consent
 * information reports NOT_REQUIRED once updated.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static final StandInConsentInformation CONSENT = new StandInConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT;
    }

    /** With no consent required, there is nothing to show: the listener hears at once of a dismissal without error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class StandInConsentInformation implements ConsentInformation {
        private volatile int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            status = ConsentStatus.NOT_REQUIRED;
            post(success::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }
    }
}
