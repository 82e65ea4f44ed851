/*
 * Holds ContentObserver helpers for system settings. Secure binds one observer to several
 * Settings.Secure keys. register adds a registration for each key with a single resolver,
 * unregister removes them all, and every change is handed to onSettingChanged.
 */
package com.welrovan.smart.androidx.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches system settings.
 */
public class SettingsObserver {

    /**
     * Watches keys of Settings.Secure; onSettingChanged runs on the main thread after each change.
     */
    public abstract static class Secure extends ContentObserver {
        private final ContentResolver resolver;

        public Secure(ContentResolver resolver) {
            // The main-looper Handler makes the framework deliver onChange on the main thread,
            // whichever thread registers.
            super(new Handler(Looper.getMainLooper()));
            this.resolver = resolver;
        }

        public void register(String... keys) {
            for (String key : keys) {
                // Passing false watches only the exact uri of each key, not uris below it.
                resolver.registerContentObserver(Settings.Secure.getUriFor(key), false, this);
            }
        }

        public void unregister() {
            // Each key was registered with this same observer, so one call removes the
            // registrations of all keys.
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            onSettingChanged(selfChange);
        }

        public abstract void onSettingChanged(boolean selfChange);
    }
}
