/*
 * Holds the launcher's current theme pack and loads it off the main thread on its own looper
 * thread. The constructor queues run() on that looper. run() reads the icon-pack choice from
 * AppSettings, swaps in the matching ThemePack and loads the folder drawable. It then releases a
 * semaphore so callers blocked in ensureInitialLoadComplete can continue. reload queues another
 * run() on the same looper, or, while a load is running, only records a callback that run() calls
 * when it ends.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.SafeCloseable;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.concurrent.Semaphore;

/**
 * Process-wide instance, created on the main thread. Construction starts the first theme load on
 * its own "theme-loader" looper, which runs every later load too, one after another; callers must
 * call ensureInitialLoadComplete before relying on the loaded pack.
 */
public class ThemeFactory implements Runnable, SafeCloseable {

    public static final MainThreadInitializedObject<ThemeFactory> INSTANCE = new MainThreadInitializedObject<>(
            ThemeFactory::new);

    private final Context mContext;
    private final Looper mLoader;
    /**
     * Reassigned by reloadIconPack on the loader thread and read by callers on other threads.
     */
    private ThemePack themePack;

    public static ThemeFactory get(Context context) {
        return INSTANCE.get(context);
    }

    // On UI thread
    public ThemeFactory(Context context) {
        mContext = context;
        themePack = new ThemePack(mContext);
        mLoader = Executors.createAndStartNewLooper("theme-loader");
        LooperExecutor loaderExecutor = new LooperExecutor(mLoader);
        // Only queues the first load, so the constructor returns at once and the pack starts with
        // no theme helper until run() parses one.
        loaderExecutor.execute(this);
    }

    @Override
    public void run() {
        // The finally block runs even when loading throws, so threads waiting in
        // ensureInitialLoadComplete are released and a pending callback still runs.
        try {
            isLoading = true;
            reloadIconPack();
            themePack.loadFolderDrawable();
        } finally {
            isProcessingFinished = true;
            isLoading = false;
            waiter.release();
            // A callback that reload recorded during this load runs once here, on the loader
            // thread, and is then cleared.
            if (waitingCallback != null){
                waitingCallback.run();
                waitingCallback = null;
            }
        }
    }

    /**
     * Starts with zero permits; each finished run() adds one, and ensureInitialLoadComplete takes
     * one only while no load has finished.
     */
    private final Semaphore waiter = new Semaphore(0);
    private boolean isProcessingFinished = false;
    private Runnable waitingCallback = null;
    private boolean isLoading = false;

    public synchronized void ensureInitialLoadComplete() {

        // Returns at once after a finished load, otherwise blocks for run()'s permit; if
        // interrupted it returns early and restores the thread's interrupt flag.
        if (!isProcessingFinished) {
            try {
                waiter.acquire();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized void reload(Runnable callback){
        // No second load is queued while one runs; the callback replaces any earlier pending one,
        // so with overlapping callers only the latest is notified.
        if (isLoading){
            waitingCallback = callback;
            return;
        }
        waitingCallback = null;
        isProcessingFinished = false;
        // Drops permits from earlier loads so the next ensureInitialLoadComplete waits for this
        // reload instead of passing on a stale permit.
        waiter.drainPermits();
        LooperExecutor loaderExecutor = new LooperExecutor(mLoader);
        // The callback runs on the loader thread after run(), not on the caller's thread.
        loaderExecutor.execute(() -> {
            run();
            callback.run();
        });
    }

    private void reloadIconPack() {
        String current_theme = AppSettings.get(mContext).getIconPack();
        String current_theme_type = AppSettings.get(mContext).getIconPackType();
        // The system theme loads with type package. The launcher's own package, or a pack that
        // fails the validity check, falls back to the built-in pack and writes that choice back to
        // settings. Any other pack loads with its stored type.
        if (current_theme.equals("system_theme")) {
            themePack = themePack.reloadIconPack(current_theme, "package");
        } else if (current_theme.equals("com.welrovan.smart.android.beta") || !CustomIconUtils.usingValidPack(mContext)) {
            AppSettings.get(mContext).setIconPack("com.welrovan.smart.android.beta", "package");
            themePack = themePack.defaultReset();
        } else {
            themePack = themePack.reloadIconPack(current_theme, current_theme_type);
        }
        ThemeSettings.init(mContext, themePack);
        // Theme mode gets the negation of isLight, so a light pack passes false.
        Utilities.setLauncherThemeMode(mContext, !themePack.isLight);
    }

    public ThemePack getTheme() {
        return themePack;
    }

    public LockInterface getLock() {
        return themePack.getLock();
    }

    public Typeface getTypeface() {
        if (themePack == null) return null;
        return themePack.getTypeface();
    }

    /**
     * The launcher's icon for an app as the loaded theme draws it (see ThemePack.getThemedIcon), once a load that
     * is running has finished; the app's own icon while no theme is loaded.
     */
    public Drawable getThemedIcon(ComponentName name, Drawable icon) {
        // With no helper set, before the first parse or after destroy, the app's icon returns
        // without waiting.
        if (themePack.getThemeHelper() == null) return icon;
        ensureInitialLoadComplete();
        return themePack.getThemedIcon(name, icon, 0);
    }

    @Override
    public void close() {
        mLoader.quitSafely();
    }

    /**
     * Empties the pack and resets loading state so a later ensureInitialLoadComplete blocks until
     * a new load finishes; close() is what stops the looper.
     */
    public void destroy() {
        themePack.clear();
        isProcessingFinished = false;
        isLoading = false;
        waitingCallback = null;
        waiter.drainPermits();
    }
}
