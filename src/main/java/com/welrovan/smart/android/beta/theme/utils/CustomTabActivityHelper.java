package com.welrovan.smart.android.beta.theme.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

/**
 * Opens web pages in a Custom Tab when a browser on the device offers one.
 */
public class CustomTabActivityHelper {

    /**
     * True for a web URL when a Custom Tabs browser is installed.
     */
    public static boolean canChromeTabOpen(Activity activity, CustomTabsIntent intent, String url) {
        return url != null && url.startsWith("http") && CustomTabsHelper.getPackageNameToUse(activity) != null;
    }

    /**
     * Shows the uri in a Custom Tab. Returns true when no Custom Tabs browser took it, so the
     * caller shows the page itself.
     */
    public static boolean openCustomTab(Activity activity, CustomTabsIntent intent, Uri uri) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) return true;
        intent.intent.setPackage(packageName);
        intent.launchUrl(activity, uri);
        return false;
    }
}
