package com.welrovan.smart.androidx.themepack;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher3.LauncherAppState;
import com.welrovan.smart.android.beta.common.ExtensionKt;
import com.welrovan.smart.android.beta.provider.DatabaseHandler;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

/**
 * Chooses and applies the icon pack (theme) the launcher draws with, through ThemeFactory.
 */
public class CustomIconUtils {

    private static ThemeFactory factory;

    private static ThemeFactory factory(Context context) {
        factory = ThemeFactory.get(context);
        return factory;
    }

    /** Stores the pack to use: a package name (or "system_theme") and its type. */
    public static void setCurrentPack(Context context, String packageName, String type) {
        AppSettings.get(context).setIconPack(packageName, type);
    }

    /**
     * Reloads the theme from the stored pack; done runs on the theme loader's thread once it has
     * loaded, the theme provider is told the new pack and the launcher draws its icons again.
     */
    public static void applyIconPack(Context context, Runnable done) {
        factory(context).reload(() -> {
            updateShared(context);
            LauncherAppState.getInstance(context).getModel().forceReload();
            done.run();
        });
    }

    public static void applyIconPackAsync(Context context, Runnable done) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> applyIconPack(context, done));
    }

    /**
     * An installed pack is usable while it is still installed; this app's own pack, the system
     * theme and the downloaded kinds (which reset the launcher when deleted) always are.
     */
    public static boolean usingValidPack(Context context) {
        AppSettings settings = AppSettings.get(context);
        String pack = settings.getIconPack();
        if (!"package".equals(settings.getIconPackType()) || "system_theme".equals(pack)
                || context.getPackageName().equals(pack)) {
            return true;
        }
        return ThemeUtils.get().isInstalledTheme(pack);
    }

    /** The theme screens' settings see the loaded theme. */
    public static void initThemeSettings(Context context) {
        ThemeSettings.init(context, factory(context).getTheme());
    }

    /** Writes the pack in use to the theme provider that theme apps read. */
    public static void updateShared(Context context) {
        DatabaseHandler.getInstance(context).setCurrentPackage(AppSettings.get(context).getIconPack());
    }

    /** A dark theme when the loaded one says so, else when the system is in night mode. */
    public static boolean isDarkTheme(Context context) {
        ThemeSettings settings = ThemeSettings.get();
        return settings != null ? !settings.getPack().isLight() : ExtensionKt.isDarkTheme(context);
    }

    /** Whether this device lets apps set the wallpaper. */
    public static boolean isWallpaperAllowed(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        return manager.isWallpaperSupported() && manager.isSetWallpaperAllowed();
    }

    /** The lock screen's notification background follows the average colour of the wallpaper. */
    public static void setLockColor(Bitmap wallpaper) {
        if (wallpaper == null || LockSetting.get() == null) return;
        Bitmap pixel = Bitmap.createScaledBitmap(wallpaper, 1, 1, true);
        LockSetting.get().setNotificationBackgroundColor(pixel.getPixel(0, 0));
    }

    public static void onTerminate() {
        if (factory != null) {
            factory.destroy();
            factory = null;
        }
    }
}
