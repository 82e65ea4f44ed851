/*
 * Stand-in for the Custom Tabs sample's CustomTabsHelper (org.chromium.customtabsclient.shared, a
 * helper that is copied as source and not served): picks the browser that opens Custom Tabs.
 */
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {

    /** The default browser if it supports Custom Tabs, else another browser that does, else null. */
    public static String getPackageNameToUse(Context context) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
