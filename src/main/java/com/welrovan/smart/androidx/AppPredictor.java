/*
 * Keeps up to eight ComponentKey strings, newest first, joined by ";" in the "app_predictor"
 * preferences. addToRecent moves the given key to the front, and getRecentApps parses the stored
 * strings back. Both read the store on every call, so no copy is held in memory.
 */
package com.welrovan.smart.androidx;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps launched last, newest first, kept across starts.
 */
public class AppPredictor {

    private static final int MAX_RECENT = 8;
    private static final String KEY_RECENT = "recent";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public AppPredictor(NexusLauncherActivity launcher) {
        mContext = launcher.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("app_predictor", Context.MODE_PRIVATE);
    }

    private List<String> load() {
        String saved = mPrefs.getString(KEY_RECENT, "");
        // An empty string means no entries, because splitting it would give one empty entry. The
        // list is wrapped in an ArrayList so callers can remove and insert.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(";")));
    }

    public List<ComponentKey> getRecentApps() {
        List<ComponentKey> keys = new ArrayList<>();
        for (String item : load()) {
            // Strings that no longer parse into a key are skipped.
            ComponentKey key = ComponentKey.fromString(item, mContext);
            if (key != null) keys.add(key);
        }
        return keys;
    }

    /** Items that start no app (folders) are not kept. */
    public void addToRecent(ItemInfo info) {
        ComponentKey key = info == null ? null : info.getComponentKey();
        if (key == null) return;
        List<String> recent = load();
        // Removing the earlier entry first keeps keys unique. For [A, B, C], launching B gives [B,
        // A, C], and a ninth new key drops the last one.
        recent.remove(key.toString());
        recent.add(0, key.toString());
        while (recent.size() > MAX_RECENT) recent.remove(recent.size() - 1);
        mPrefs.edit().putString(KEY_RECENT, String.join(";", recent)).apply();
    }
}
