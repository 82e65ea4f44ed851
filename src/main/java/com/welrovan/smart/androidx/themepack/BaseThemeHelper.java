/*
 * Parses a theme's two XML files into maps and a ThemePack, and draws icons from them.
 * loadThemeValues reads the theme values once into this helper's maps, and both parseIconPack and
 * LockPack call it first. parseIconPack then reads the appfilter mapping into the pack and copies
 * the values across. Subclasses supply only where XML, images and fonts come from, through
 * openXml, getDrawable and getTypeface. getThemedIcon uses the pack's component map and falls back
 * to compositing the app's own icon with the pack's back, mask and upon images.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.welrovan.smart.android.beta.utils.Tool;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one theme: its icon-pack mapping ("appfilter": iconback, iconmask, iconupon, scale, item,
 * calendar) and its theme values ("theme": color, boolean, drawable, bitmap and font entries, each
 * with a name and a value). Subclasses say where the files and images come from.
 */
public abstract class BaseThemeHelper {

    protected final Context mContext;
    protected final String mPackageName;
    /**
     * Theme values by name, filled only from theme.xml. LockPack reads colors and drawables
     * directly, and parseIconPack copies all of them into the pack.
     */
    final Map<String, Integer> colors = new HashMap<>();
    final Map<String, Boolean> booleans = new HashMap<>();
    final Map<String, String> drawables = new HashMap<>();
    final Map<String, String> bitmaps = new HashMap<>();
    final Map<String, String> fonts = new HashMap<>();
    /**
     * Set before parsing, so theme.xml is read at most once per helper however many callers ask.
     */
    private boolean themeLoaded = false;

    protected BaseThemeHelper(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * "system_theme" follows the system; a theme from the store ("dy_iconpack", "dy_theme") is
     * read from its download folder; this app and installed packages from their resources.
     */
    public static BaseThemeHelper getThemeHelperInstance(Context context, String packageName, String type) {
        // Checked in this order: system_theme wins over any type, and a dy_ type wins over the
        // app's own package name.
        if ("system_theme".equals(packageName)) return new SystemThemeHelper(context);
        if (type.startsWith("dy_")) return new DyThemeHelper(context, packageName);
        if (context.getPackageName().equals(packageName)) return new PackageThemeHelper(context, packageName);
        return new IconPackThemeHelper(context, packageName);
    }

    /** The theme's xml file of that name, or null when it has none. */
    protected abstract XmlPullParser openXml(String name);

    public abstract Drawable getDrawable(String name);

    public abstract Typeface getTypeface(String name);

    public Bitmap getBitmap(String name) {
        // A null name or a missing image gives null instead of a bitmap.
        Drawable drawable = name == null ? null : getDrawable(name);
        return drawable == null ? null : Tool.drawableToBitmap(drawable);
    }

    /** The theme values, read once. */
    synchronized void loadThemeValues() {
        if (themeLoaded) return;
        themeLoaded = true;
        parse(openXml("theme"), null);
    }

    public void parseIconPack(ThemePack pack) {
        loadThemeValues();
        // Appfilter entries go into the pack itself. The theme values already in the maps are then
        // copied over it, replacing any same-named entries the pack holds.
        parse(openXml("appfilter"), pack);
        pack.mColors.putAll(colors);
        pack.mBooleanMaps.putAll(booleans);
        pack.mDrawablesMap.putAll(drawables);
        pack.mBitmapMap.putAll(bitmaps);
        // The fonts named label, widget and date become the pack's font file names; each is null
        // when the theme has no such entry.
        pack.font = fonts.get("label");
        pack.fontW = fonts.get("widget");
        pack.fontWDate = fonts.get("date");
        // The pack is light unless the theme has a boolean named dark set to true; an absent dark
        // entry counts as light.
        pack.isLight = !booleans.containsKey("dark") || !booleans.get("dark");
    }

    /**
     * With a null pack only the name/value tags of theme.xml are stored; with a pack only the
     * appfilter tags are. A null parser, from a missing file, reads nothing.
     */
    private void parse(XmlPullParser parser, ThemePack pack) {
        if (parser == null) return;
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if (pack == null) {
                    // Theme entries lacking either attribute are skipped. A color value must be in
                    // a form Color.parseColor accepts, or its exception ends the read.
                    if (name == null || value == null) continue;
                    if (tag.equals("color")) colors.put(name, Color.parseColor(value));
                    else if (tag.equals("boolean")) booleans.put(name, Boolean.parseBoolean(value));
                    else if (tag.equals("drawable")) drawables.put(name, value);
                    else if (tag.equals("bitmap")) bitmaps.put(name, value);
                    else if (tag.equals("font")) fonts.put(name, value);
                } else if (tag.equals("iconback")) {
                    // Every attribute value of an iconback tag is taken as an image name, whatever
                    // the attribute is called, and appended to the list that drawOnIconBack picks
                    // from.
                    for (int i = 0; i < parser.getAttributeCount(); i++) pack.baseIds.add(parser.getAttributeValue(i));
                } else if (tag.equals("iconmask")) {
                    pack.mask = getDrawable(parser.getAttributeValue(null, "img1"));
                } else if (tag.equals("iconupon")) {
                    pack.shade = getDrawable(parser.getAttributeValue(null, "img1"));
                } else if (tag.equals("scale")) {
                    pack.scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                } else if (tag.equals("item") || tag.equals("calendar")) {
                    // Only components written as ComponentInfo{package/class} are kept; any other
                    // form is skipped.
                    ComponentName component = parseComponent(parser.getAttributeValue(null, "component"));
                    if (component == null) continue;
                    if (tag.equals("item")) pack.packComponents.put(component, parser.getAttributeValue(null, "drawable"));
                    else pack.packCalendars.put(component, parser.getAttributeValue(null, "prefix"));
                }
            }
        } catch (Exception e) {
            // a broken file keeps what was read before it
        }
    }

    private static ComponentName parseComponent(String component) {
        if (component == null || !component.startsWith("ComponentInfo{") || !component.endsWith("}")) return null;
        // 14 is the length of "ComponentInfo{", and the trailing brace is cut too, so
        // ComponentInfo{pkg/.Main} unflattens from pkg/.Main.
        return ComponentName.unflattenFromString(component.substring(14, component.length() - 1));
    }

    /** The folder background's colour pair: its colour, then the same colour opaque. */
    public int[] getUserFolderDrawable(String name) {
        Drawable drawable = getDrawable(name);
        // With no drawable the colour stays 0, giving the pair {0, 0xFF000000}.
        int color = 0;
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            // A solid gradient's colour is read directly; a gradient without one falls through to
            // the bitmap path below.
            color = ((GradientDrawable) drawable).getColor().getDefaultColor();
        } else if (drawable != null) {
            // Any other image is shrunk to one filtered pixel, whose colour stands for the whole
            // image.
            color = Bitmap.createScaledBitmap(Tool.drawableToBitmap(drawable), 1, 1, true).getPixel(0, 0);
        }
        // OR-ing with 0xFF000000 sets full alpha and keeps the RGB, so 0x80336699 also yields
        // 0xFF336699.
        return new int[]{color, color | 0xFF000000};
    }

    public Drawable getAllAppsIcon(ThemePack pack) {
        // The theme's drawable entry all_apps, copied into the pack, names the icon; without that
        // entry the result is null.
        String name = pack.mDrawablesMap.get("all_apps");
        return name == null ? null : getDrawable(name);
    }

    public Drawable getThemedIcon(ThemePack pack, ComponentName name, Drawable defaultDrawable, int density) {
        // An icon the pack maps by component wins. If its image is missing, the app's own icon is
        // composited instead, and without an app icon the result is null.
        String drawableName = pack.packComponents.get(name);
        Drawable drawable = drawableName == null ? null : getDrawable(drawableName);
        if (drawable != null) return drawable;
        return defaultDrawable == null ? null : drawOnIconBack(pack, name, defaultDrawable);
    }

    /**
     * An icon the pack does not map: scaled by the pack's scale onto one of its iconbacks (chosen by the
     * component), cut where its iconmask is opaque and covered by its iconupon; the icon itself when the pack
     * has none of these.
     */
    private Drawable drawOnIconBack(ThemePack pack, ComponentName name, Drawable icon) {
        // The back is picked by the component's hash modulo the number of backs. Math.abs turns a
        // negative remainder into an index: hash -7 with 3 backs gives -1, so index 1.
        Drawable back = pack.baseIds.isEmpty() ? null
                : getDrawable(pack.baseIds.get(Math.abs(name.hashCode() % pack.baseIds.size())));
        // With no back, mask or upon, the icon is returned untouched.
        if (back == null && pack.mask == null && pack.shade == null) return icon;
        Bitmap base = Tool.drawableToBitmap(back != null ? back : icon);
        // The output takes the back's size, or the icon's own size when there is no back.
        int w = base.getWidth(), h = base.getHeight();
        // A scale of 0.8 gives an inset of 0.1, so on a 192-pixel back the icon fills 19.2 to
        // 172.8 on each axis.
        float inset = (1 - pack.scale) / 2;
        Rect bounds = new Rect(0, 0, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(Tool.drawableToBitmap(icon), null,
                new RectF(w * inset, h * inset, w * (1 - inset), h * (1 - inset)), paint);
        // DST_OUT erases the drawn icon wherever the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (pack.mask != null) canvas.drawBitmap(Tool.drawableToBitmap(pack.mask), null, bounds, paint);
        // DST_OVER puts the back behind what is already drawn, so the icon stays on top of it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        if (back != null) canvas.drawBitmap(base, null, bounds, paint);
        // The upon image is drawn with default blending, over everything else.
        if (pack.shade != null) canvas.drawBitmap(Tool.drawableToBitmap(pack.shade), null, bounds, null);
        return new BitmapDrawable(mContext.getResources(), result);
    }

    public Drawable getThemedPackageIcon(ThemePack pack, String pkgName, Drawable defaultDrawable, int density) {
        // The first component of that package that the map yields decides the icon. A package the
        // pack does not map keeps its default drawable unchanged.
        for (ComponentName name : pack.packComponents.keySet()) {
            if (name.getPackageName().equals(pkgName)) return getThemedIcon(pack, name, defaultDrawable, density);
        }
        return defaultDrawable;
    }
}
