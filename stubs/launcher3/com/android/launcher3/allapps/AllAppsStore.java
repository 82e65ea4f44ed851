// Plain stand-in for Launcher3's AllAppsStore, written for this project: the loaded apps by component and user.
package com.android.launcher3.allapps;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllAppsStore {

    private final LinkedHashMap<ComponentKey, AppInfo> mApps = new LinkedHashMap<>();
    private List<AppInfo> mList = new ArrayList<>();

    public void setApps(List<AppInfo> apps) {
        mApps.clear();
        for (AppInfo app : apps) mApps.put(app.getComponentKey(), app);
        mList = new ArrayList<>(mApps.values());
    }

    public AppInfo getApp(ComponentKey key) {
        return mApps.get(key);
    }

    public List<AppInfo> getApps() {
        return mList;
    }
}
