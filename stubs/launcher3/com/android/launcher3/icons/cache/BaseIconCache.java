// Plain stand-in for Launcher3's BaseIconCache, written for this project: labels and icons of activities (as the
// loaded theme draws them), kept in memory per component and user.
package com.android.launcher3.icons.cache;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.themepack.ThemeFactory;

import java.util.HashMap;

/**
 * Launcher3's BaseIconCache also keeps entries in an on-disk database. This stub holds them only
 * in memory, so a new process must rebuild every entry.
 */
public class BaseIconCache {

    public static class CacheEntry {
        public CharSequence title;
        public BitmapInfo bitmap;
    }

    protected final Context mContext;
    private final int mIconSize;
    private final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>();

    public BaseIconCache(Context context) {
        mContext = context;
        mIconSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    public synchronized CacheEntry getEntry(LauncherActivityInfo info) {
        ComponentKey key = new ComponentKey(info.getComponentName(), info.getUser());
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            entry.title = info.getLabel();
            Drawable icon = ThemeFactory.get(mContext).getThemedIcon(info.getComponentName(), info.getBadgedIcon(0));
            entry.bitmap = BitmapInfo.fromDrawable(icon, mIconSize);
            mCache.put(key, entry);
        }
        return entry;
    }

    protected synchronized CacheEntry getCachedEntry(ComponentKey key) {
        return mCache.get(key);
    }

    public synchronized void clear() {
        mCache.clear();
    }

    public synchronized void removeIconsForPackage(String packageName) {
        mCache.keySet().removeIf(key -> key.componentName.getPackageName().equals(packageName));
    }
}
