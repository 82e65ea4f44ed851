// Plain stand-in for Launcher3's LauncherModel, written for this project: loads the launchable apps AppFilter shows and
// the hotseat chosen during onboarding (preferences "hotseat", set "apps" of {"index", "cmp"}; the all-apps button
// takes this app's own component's slot, else the slot onboarding left for it, unless "no_all_apps") on the loader
// thread, then binds them to the launcher. Package changes reload the apps.
package com.android.launcher3;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;
import static com.android.launcher3.util.Executors.MODEL_EXECUTOR;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.cache.BaseIconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LauncherModel extends LauncherApps.Callback {

    private final Context mContext;
    private final IconCache mIconCache;
    private final AppFilter mAppFilter;
    private Launcher mLauncher;
    private boolean mListening;

    LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
        mAppFilter = AppFilter.newInstance(context);
    }

    /** Loads everything and binds it to the launcher, which then gets onLoadCompleted. */
    public void startLoader(Launcher launcher) {
        mLauncher = launcher;
        if (!mListening) {
            mListening = true;
            Utilities.getLauncherApps(mContext).registerCallback(this, new Handler(Looper.getMainLooper()));
        }
        MODEL_EXECUTOR.execute(() -> {
            List<AppInfo> apps = loadApps();
            int slots = InvariantDeviceProfile.getHotSeatIconSize(mContext);
            AppInfo[] hotseat = new AppInfo[slots];
            int allAppsIndex = loadHotseat(apps, hotseat);
            MAIN_EXECUTOR.execute(() -> {
                if (mLauncher == launcher) launcher.bindModel(apps, hotseat, allAppsIndex);
            });
        });
    }

    /** Drops the cached icons and binds the apps and the hotseat again, as a theme just applied draws them. */
    public void forceReload() {
        MODEL_EXECUTOR.execute(() -> {
            mIconCache.clear();
            Launcher launcher = mLauncher;
            if (launcher == null) return;
            List<AppInfo> apps = loadApps();
            AppInfo[] hotseat = new AppInfo[InvariantDeviceProfile.getHotSeatIconSize(mContext)];
            int allAppsIndex = loadHotseat(apps, hotseat);
            MAIN_EXECUTOR.execute(() -> {
                if (mLauncher != launcher) return;
                launcher.getHotseat().bindItems(hotseat, allAppsIndex);
                launcher.getAppsView().bindApps(apps);
            });
        });
    }

    /** The launcher is going away. */
    public void removeCallbacks(Launcher launcher) {
        if (mLauncher == launcher) mLauncher = null;
    }

    private List<AppInfo> loadApps() {
        List<AppInfo> apps = new ArrayList<>();
        LauncherApps launcherApps = Utilities.getLauncherApps(mContext);
        for (UserHandle user : Utilities.getUserManager(mContext).getUserProfiles()) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                if (!mAppFilter.shouldShowApp(info.getComponentName(), user)) continue;
                BaseIconCache.CacheEntry entry = mIconCache.getEntry(info);
                apps.add(new AppInfo(info, entry.title, entry.bitmap));
            }
        }
        Collections.sort(apps, (a, b) -> a.title.toString().compareToIgnoreCase(b.title.toString()));
        return apps;
    }

    /** Fills the slots and returns the all-apps button's slot, -1 for none (boolean "no_all_apps"). */
    private int loadHotseat(List<AppInfo> apps, AppInfo[] slots) {
        SharedPreferences prefs = mContext.getSharedPreferences("hotseat", Context.MODE_PRIVATE);
        Set<String> saved = prefs.getStringSet("apps", null);
        if (saved == null) return slots.length / 2;
        HashMap<ComponentKey, AppInfo> byKey = new HashMap<>();
        for (AppInfo app : apps) byKey.put(app.getComponentKey(), app);
        int allAppsIndex = -1;
        for (String item : saved) {
            try {
                JSONObject json = new JSONObject(item);
                int index = json.getInt("index");
                ComponentName cn = ComponentName.unflattenFromString(json.getString("cmp"));
                if (cn == null || index < 0 || index >= slots.length) continue;
                if (cn.getPackageName().equals(mContext.getPackageName())) {
                    allAppsIndex = index;
                } else {
                    slots[index] = byKey.get(new ComponentKey(cn, Process.myUserHandle()));
                }
            } catch (JSONException e) {
                // a malformed entry leaves its slot empty
            }
        }
        if (prefs.getBoolean("no_all_apps", false)) return -1;
        // else where onboarding's dock shows it: the middle slot, or after the apps when they are fewer
        return allAppsIndex >= 0 ? allAppsIndex : Math.min(slots.length / 2, saved.size());
    }

    private void reloadApps(String... packages) {
        for (String packageName : packages) mIconCache.removeIconsForPackage(packageName);
        MODEL_EXECUTOR.execute(() -> {
            List<AppInfo> apps = loadApps();
            MAIN_EXECUTOR.execute(() -> {
                if (mLauncher != null) {
                    mLauncher.getAppsView().bindApps(apps);
                    mLauncher.updateSearchQuery(packages);
                }
            });
        });
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        reloadApps(packageName);
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        reloadApps(packageName);
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        reloadApps(packageName);
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        reloadApps(packageNames);
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        reloadApps(packageNames);
    }
}
