/*
 * Holds one loaded theme as lookup maps of drawable, bitmap, color and boolean entries, plus icon
 * geometry, fonts, a lock pack and game colors, all read from the pack through a BaseThemeHelper.
 * defaultReset and reloadIconPack reset the per-pack values and pick a helper. The helper's
 * parseIconPack then reads the pack into this object, and the lock pack, game colors and typefaces
 * are derived from the result. The getters answer theme queries by looking keys up in the maps and
 * asking the helper for the actual drawables, bitmaps and icons. hasCustomFolder reflects a new
 * pack only once loadFolderDrawable has run after the reload.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.ThemeInterface;
import com.welrovan.smart.android.beta.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemePack implements ThemeInterface {

    public static String ACTION_THEME_CHANGED = "com.welrovan.smart.android.beta.action" + ".THEME_UPDATED";
    public static String ACTION_WIDGET_UPDATE = "com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE";

    public LockPack getLock() {
        return lockPack;
    }

    private LockPack lockPack;
    final Map<ComponentName, String> packComponents = new HashMap<>();
    final Map<ComponentName, String> packCalendars = new HashMap<>();
    /**
     * The getters read these maps. Color and boolean values are returned directly, while bitmap
     * and drawable values are names that themeHelper resolves on each request.
     */
    final Map<String, String> mBitmapMap = new HashMap<>();
    final Map<String, String> mDrawablesMap = new HashMap<>();
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    /**
     * Replaced by resetValues on each load; getGameColor hands out this same object until then.
     */
    private GameView.GameColor gameColor = new GameView.GameColor();
    final List<String> baseIds = new ArrayList<>();
    Drawable mask = null;
    Drawable shade = null;
    Float scale = 1.0f;
    Float offsetX = 0f;
    Float offsetY = 0f;
    String iconPack;
    String wallpaperName;
    String font;
    String fontW;
    String fontWDate;
    private Typeface typefaceLable, typefaceWidget, typefaceWidgetDate;
    private BaseThemeHelper themeHelper;
    public boolean isLight = true;
    private final Context mContext;
    /**
     * Starts true and is set per pack by loadFolderDrawable.
     */
    private boolean hasCustomDrawable = true;
    /**
     * False only while reloadIconPack runs; shouldLoad then reports true.
     */
    private boolean loaded = false;

    public ThemePack(Context context) {
        mContext = context;
        typefaceLable = Typeface.DEFAULT;
        typefaceWidget = Typeface.DEFAULT;
        typefaceWidgetDate = null;
        // Marked loaded although no helper exists yet; shouldLoad still returns true because
        // themeHelper is null.
        loaded = true;
    }

    public int[] userFolderDrawable() {
        // Gives a pair of colors: a fixed pair for the system theme, the helper's pair for icon
        // packs, one derived from the user_folder_bg entry for other helpers, or {0, 0} when that
        // entry is missing.
        if (themeHelper instanceof SystemThemeHelper) {
            return new int[]{0x80FFFFFF, 0xFFFFFFFF};
        } else if (themeHelper instanceof IconPackThemeHelper) {
            return ((IconPackThemeHelper)themeHelper).getUserFolderDrawable(this);
        }
        if (mDrawablesMap.containsKey("user_folder_bg")) {
            return themeHelper.getUserFolderDrawable(mDrawablesMap.get("user_folder_bg"));
        }
        return new int[]{0, 0};
    }

    public Context getContext() {
        return mContext;
    }

    public BaseThemeHelper getThemeHelper() {
        return themeHelper;
    }

    /**
     * Loads the launcher's own package through a PackageThemeHelper; unlike reloadIconPack it
     * creates the helper before resetting values and never clears loaded.
     */
    synchronized ThemePack defaultReset() {
        iconPack = mContext.getPackageName();
        themeHelper = new PackageThemeHelper(mContext, iconPack);
        resetValues();
        themeHelper.parseIconPack(this);
        lockPack = LockPack.reloadLockPack(themeHelper);
        loadGameColors();
        // The labels' typeface is the default one when the pack names no font; each widget typeface
        // is replaced only when the pack names a font, otherwise it keeps its previous value.
        typefaceLable = font != null ? themeHelper.getTypeface(font) : Typeface.DEFAULT;
        if (fontW != null)
            typefaceWidget = themeHelper.getTypeface(fontW);
        if (fontWDate != null)
            typefaceWidgetDate = themeHelper.getTypeface(fontWDate);
        loaded = true;
        return this;
    }

    synchronized ThemePack reloadIconPack(String packageName, String packType) {
        // Cleared first so shouldLoad reports true while this reload is in progress.
        loaded = false;
        Log.e("reloadIconPack", "" + packageName);
        iconPack = packageName;
        // Resets before parsing so the previous pack's components, fonts and geometry do not carry
        // over; the drawable, bitmap, color and boolean maps are not cleared here.
        resetValues();
        themeHelper = BaseThemeHelper.getThemeHelperInstance(mContext, packageName, packType);
        themeHelper.parseIconPack(this);
        // For dy_iconpack packs the lock comes from the launcher's built-in package, and
        // loadGameColors is skipped, so gameColor keeps the defaults resetValues just created.
        if (packType.equals("dy_iconpack")) {
            lockPack = LockPack.reloadLockPack(new PackageThemeHelper(mContext, "com.welrovan.smart.android.beta"));
        } else {
            lockPack = LockPack.reloadLockPack(themeHelper);
            loadGameColors();
        }
        // Same typeface rule as in defaultReset.
        typefaceLable = font != null ? themeHelper.getTypeface(font) : Typeface.DEFAULT;
        if (fontW != null)
            typefaceWidget = themeHelper.getTypeface(fontW);
        if (fontWDate != null)
            typefaceWidgetDate = themeHelper.getTypeface(fontWDate);
        loaded = true;
        return this;
    }

    protected Drawable getThemedIcon(ComponentName name, Drawable defaultDrawable, int density) {
        return themeHelper.getThemedIcon(this, name, defaultDrawable, density);
    }

    protected Drawable getThemedPackageIcon(String pkgName, Drawable defaultDrawable, int density) {
        return themeHelper.getThemedPackageIcon(this, pkgName, defaultDrawable, density);
    }

    private void resetValues() {
        // A fresh default object means loadGameColors overlays pack colors on defaults, not on the
        // previous pack's colors.
        gameColor = new GameView.GameColor();
        packComponents.clear();
        packCalendars.clear();
        scale = 1f;
        shade = null;
        mask = null;
        baseIds.clear();
        font = null;
        fontW = null;
        fontWDate = null;
        offsetX = offsetY = 0f;
        wallpaperName = "single_wallpaper";
    }

    @Override
    public int getColor(String key, int defValue) {
        // Checking containsKey before get avoids unboxing a null for a missing key.
        if (mColors.containsKey(key)) {
            return mColors.get(key);
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        if (mBooleanMaps.containsKey(key)) {
            return mBooleanMaps.get(key);
        }
        return defValue;
    }

    /**
     * Sets hasCustomDrawable to false for the system theme. Otherwise it is true only when the
     * folder background is a GradientDrawable, or a LayerDrawable whose first layer, index 0, is
     * one. Any other drawable, including null, gives false.
     */
    public void loadFolderDrawable() {
        Drawable drawable;
        if (themeHelper instanceof SystemThemeHelper)
        {
            hasCustomDrawable = false;
            return;
        }
        if (themeHelper instanceof DyThemeHelper) {
            String userFolderKey = mDrawablesMap.get("user_folder_bg");
            drawable = ((DyThemeHelper)themeHelper).drawableUserFolder(userFolderKey);
        }
        else if (themeHelper instanceof IconPackThemeHelper) {
            drawable = ((IconPackThemeHelper)themeHelper).drawableUserFolder(this);
        } else {
            drawable = loadDrawable("user_folder_bg");
        }

        if (drawable instanceof GradientDrawable) {
            hasCustomDrawable = true;
        } else if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getDrawable(0) instanceof GradientDrawable) {
            hasCustomDrawable = true;
        } else {
            hasCustomDrawable = false;
        }
    }

    @Override
    public boolean hasCustomFolder() {
        return hasCustomDrawable;
    }

    public Drawable loadBoosterBg(int alpha) {
        return loadDrawable("booster_bg");
    }

    @Override
    public Drawable loadDrawable(String key) {
        // Returns null with no helper or no entry for the key; otherwise the stored name is
        // resolved by the helper.
        if (themeHelper == null) return null;
        if (mDrawablesMap.containsKey(key)) {
            return themeHelper.getDrawable(mDrawablesMap.get(key));
        }
        return null;
    }

    public Drawable getDrawable(String name) {
        // Takes a helper resource name directly, without going through mDrawablesMap.
        return this.themeHelper.getDrawable(name);
    }

    @Override
    public GameView.GameColor getGameColor() {
        return gameColor;
    }

    @Override
    public Bitmap loadWeather(String weather) {
        if (themeHelper == null) return null;
        return themeHelper.getBitmap(weather);
    }

    @Override
    public boolean isLight() {
        return isLight;
    }

    @Override
    public Bitmap loadBitmap(String key) {
        // Any exception from the helper is swallowed and yields null, as does a key with no entry.
        try {
            if (mBitmapMap.containsKey(key)) {
                return themeHelper.getBitmap(mBitmapMap.get(key));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public Drawable getAllAppsIcon() {
        if (themeHelper == null) return null;
        return themeHelper.getAllAppsIcon(this);
    }

    @Override
    public Typeface getTypeface() {
        return typefaceLable;
    }

    private void loadGameColors() {
        // Each color keeps gameColor's current value unless the pack defines the game_ key. The
        // two face bitmaps become null when the pack defines none.
        gameColor.colorbgGame = getColor( "game_colorbgGame", gameColor.colorbgGame);
        gameColor.colorApple = getColor( "game_colorApple", gameColor.colorApple);
        gameColor.colorBorder1 = getColor( "game_colorBorder1", gameColor.colorBorder1);
        gameColor.colorBorder2 = getColor( "game_colorBorder2", gameColor.colorBorder2);
        gameColor.colorBooster = getColor( "game_colorBooster", gameColor.colorBooster);
        gameColor.colorSnakeShield1 = getColor( "game_colorSnakeShield1", gameColor.colorSnakeShield1);
        gameColor.colorSnakeShield2 = getColor( "game_colorSnakeShield2", gameColor.colorSnakeShield2);
        gameColor.colorSnake1 = getColor( "game_colorSnake1", gameColor.colorSnake1);
        gameColor.colorSnake2 = getColor( "game_colorSnake2", gameColor.colorSnake2);
        gameColor.colorController = getColor( "game_colorController", gameColor.colorController);
        gameColor.colorStatusBar = getColor( "game_colorStatusBar", gameColor.colorStatusBar);
        gameColor.snakeFace = loadBitmap( "game_snakeFace");
        gameColor.snakeFaceShild = loadBitmap( "game_snakeFaceShild");
    }

    @Override
    public Typeface getWidgetTypeface() {
        return typefaceWidget;
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        // Loaded on first request when no pack named a date font, then cached. A later reload with
        // no date font keeps this cached typeface.
        if (typefaceWidgetDate == null) {
            typefaceWidgetDate = TypefaceHelper.get(mContext, "font/helveticanue.ttf");
        }
        return typefaceWidgetDate;
    }

    public void clear() {
        mBooleanMaps.clear();
        mColors.clear();
        mDrawablesMap.clear();
        packComponents.clear();
        mBitmapMap.clear();
        wallpaperName = null;
        mask = null;
        // With the helper dropped, loadDrawable, loadWeather and getAllAppsIcon return null and
        // shouldLoad returns true until the next reload.
        themeHelper = null;
    }

    public boolean shouldLoad() {
        return !loaded || themeHelper == null;
    }
}
