package com.welrovan.smart.android.beta.utils;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.welrovan.smart.android.beta.BaseApplication;

/**
 * Gathers the user's ad consent (Google UMP): updates the consent state, shows the form when one
 * is required, then starts the ad SDKs with the consent status and tells the screen whether ads
 * may be requested.
 */
public class ConsentHelper {

    public interface ConsentCallback {
        void onConsent(boolean complete);
    }

    public static void initConsentForm(Activity activity, ConsentCallback callback) {
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        information.requestConsentInfoUpdate(activity, parameters,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> done(activity, information, callback)),
                error -> done(activity, information, callback));
    }

    private static void done(Activity activity, ConsentInformation information, ConsentCallback callback) {
        if (activity.getApplication() instanceof BaseApplication) {
            ((BaseApplication) activity.getApplication()).initializeMobileAdsSdk(information.getConsentStatus());
        }
        callback.onConsent(information.canRequestAds());
    }
}
