// Plain stand-in for Launcher3's LauncherAppState, written for this project: the process-wide icon cache and model.
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;

public class LauncherAppState {

    private static LauncherAppState sInstance;

    private final Context mContext;
    private final IconCache mIconCache;
    private final LauncherModel mModel;

    private LauncherAppState(Context context) {
        mContext = context;
        mIconCache = new IconCache(context);
        mModel = new LauncherModel(context, mIconCache);
    }

    public static synchronized LauncherAppState getInstance(Context context) {
        // one per application (a host may create a new one, as the tests do, in the same process)
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LauncherAppState(context.getApplicationContext());
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }
}
