package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.launcher3.AppFilter;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.settings.LockSetting;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps the user hid from the drawer, kept out of search, or locked behind the app lock, kept
 * as ComponentKey strings in the "app_filter" store. As the model's app filter (R.string.app_filter_class), it
 * leaves the hidden apps out of the drawer.
 */
public class CMMAppFilter extends AppFilter {

    private static final String HIDDEN = "hidden";
    private static final String SEARCH_EXCLUDED = "search_excluded";
    private static final String LOCKED = "locked";

    private final Context mContext;

    public CMMAppFilter(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        return !isHiddenApp(mContext, new ComponentKey(app, user));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_filter", Context.MODE_PRIVATE);
    }

    private static boolean contains(Context context, String set, ComponentKey key) {
        return prefs(context).getStringSet(set, new HashSet<>()).contains(key.toString());
    }

    private static void put(Context context, String set, ComponentKey key, boolean add) {
        Set<String> keys = new HashSet<>(prefs(context).getStringSet(set, new HashSet<>()));
        if (add) keys.add(key.toString());
        else keys.remove(key.toString());
        prefs(context).edit().putStringSet(set, keys).apply();
    }

    public static boolean isHiddenApp(Context context, ComponentKey key) {
        return contains(context, HIDDEN, key);
    }

    public static void hideComponent(Context context, ComponentKey key, boolean hide) {
        put(context, HIDDEN, key, hide);
    }

    public static boolean isExcludedSearchApp(Context context, ComponentKey key) {
        return contains(context, SEARCH_EXCLUDED, key);
    }

    public static void hideComponentSearch(Context context, ComponentKey key, boolean exclude) {
        put(context, SEARCH_EXCLUDED, key, exclude);
    }

    public static boolean isLockedApp(Context context, ComponentKey key) {
        return contains(context, LOCKED, key);
    }

    public static void lockComponent(Context context, ComponentKey key, boolean lock) {
        put(context, LOCKED, key, lock);
    }

    /**
     * Drops the entries of apps that are no longer installed.
     */
    public static void checkClearPrevPref(Context context) {
        PackageManager pm = context.getPackageManager();
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String set : new String[]{HIDDEN, SEARCH_EXCLUDED, LOCKED}) {
            Set<String> kept = new HashSet<>();
            for (String key : prefs(context).getStringSet(set, new HashSet<>())) {
                ComponentKey componentKey = ComponentKey.fromString(key, context);
                if (componentKey == null) continue;
                try {
                    pm.getPackageInfo(componentKey.componentName.getPackageName(), 0);
                    kept.add(key);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            editor.putStringSet(set, kept);
        }
        editor.apply();
    }

    /**
     * True once: the first time it is asked while the app lock is still off, so that its new
     * feature is offered a single time.
     */
    public static boolean hasToShowLockNewUpdate(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("lock_new_update_shown", false)) return false;
        prefs.edit().putBoolean("lock_new_update_shown", true).apply();
        return LockSetting.get() == null || !LockSetting.get().isAppLockEnabled();
    }
}
