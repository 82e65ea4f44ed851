package com.welrovan.smart.android.beta.config;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether this app is the default home app, and the system screen that makes it so.
 */
public class HomeUtils {

    public static final int REQUEST_HOME = 983;

    public static boolean isDefaultSet(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Asks the system to make home's app the default home: the home role request where there is
     * one, else the default-apps settings, else the home chooser. source is the asking screen,
     * which gets the answer under REQUEST_HOME.
     */
    public static void selectHome(Activity source, Class<? extends Activity> sourceClass, ComponentName home) {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && home.getPackageName().equals(source.getPackageName())) {
            RoleManager roleManager = source.getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
            }
        }
        try {
            source.startActivityForResult(intent, REQUEST_HOME);
        } catch (Exception e) {
            source.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
