/*
 * Wraps one SharedPreferences file as a typed key/value store whose keys can be given as plain
 * strings or as string resource IDs, which rstr resolves through the application context. Every
 * getter and setter takes optional trailing SharedPreferences, and resolvePreferences picks the
 * first one or falls back to the file opened in the constructor. Scalar values map straight onto
 * the SharedPreferences types. Doubles travel as their raw long bits. String and int arrays or
 * lists are joined with "%%%" into one string value and split apart again on read.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettingsBase {

    /**
     * Not a proper comma/colon separated, but who cares :)
     */
    protected static final String ARRAY_SEPARATOR = "%%%";
    /**
     * Text written in place of any "%%%" found inside a string-array element, so the element
     * cannot be mistaken for a boundary; getStringArray turns it back into "%%%".
     */
    protected static final String ARRAY_SEPARATOR_SUBSTITUTE = "§§§";

    /**
     * Always the application context, so an instance can outlive the Activity or Service that
     * created it.
     */
    protected final Context _context;
    protected final SharedPreferences _prefApp;
    /**
     * The resolved file name, which getDefaultPreferencesName reports; it may differ from the name
     * passed in when that was empty.
     */
    protected final String _prefAppName;

    public AppSettingsBase(final Context context) {
        // Callers that give no name share the file "application_settings".
        this(context, "application_settings");
    }

    public AppSettingsBase(final Context context, final String prefName) {
        _context = context.getApplicationContext();
        // A null or empty name falls back to the package name plus "_preferences", the same file
        // name the framework's default shared preferences use.
        _prefAppName = TextUtils.isEmpty(prefName) ? _context.getPackageName() + "_preferences" : prefName;
        _prefApp = _context.getSharedPreferences(_prefAppName, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return _context;
    }

    public boolean isKeyEqual(final String prefKey, final int resPrefKeyId) {
        // Compares a raw key, such as one handed to a change listener, with the text of a key
        // resource; a null prefKey throws NullPointerException.
        return prefKey.equals(rstr(resPrefKeyId));
    }

    public void resetSettings() {
        resetSettings(_prefApp);
    }

    public void resetSettings(final SharedPreferences prefs) {
        // Uses commit, so the file is cleared synchronously before this returns; the setters below
        // use apply, which writes in the background. The boolean commit returns is dropped.
        prefs.edit().clear().commit();
    }

    public boolean isPrefSet(final int resPrefKeyId) {
        return isPrefSet(_prefApp, resPrefKeyId);
    }

    public boolean isPrefSet(final SharedPreferences prefs, final int resPrefKeyId) {
        return prefs.contains(rstr(resPrefKeyId));
    }

    /**
     * SharedPreferences keeps only a weak reference to a registered listener, so the caller has to
     * hold its own reference or callbacks can stop.
     */
    public void registerPreferenceChangedListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        registerPreferenceChangedListener(_prefApp, listener);
    }

    public void registerPreferenceChangedListener(final SharedPreferences prefs, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPreferenceChangedListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        unregisterPreferenceChangedListener(_prefApp, listener);
    }

    public void unregisterPreferenceChangedListener(final SharedPreferences prefs, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public SharedPreferences getDefaultPreferences() {
        return _prefApp;
    }

    /**
     * Each call opens a new editor whose changes are kept only after the caller commits or applies
     * it.
     */
    public SharedPreferences.Editor getDefaultPreferencesEditor() {
        return _prefApp.edit();
    }

    public String getDefaultPreferencesName() {
        return _prefAppName;
    }

    private SharedPreferences resolvePreferences(final SharedPreferences... prefs) {
        // Only the first extra SharedPreferences is used and any further ones are ignored; passing
        // none, or a null array, selects the constructor's file.
        return (prefs != null && prefs.length > 0) ? prefs[0] : _prefApp;
    }

    /**
     * Returns the string representation of the given resource ID.
     * */
    public String rstr(final int resId) {
        return _context.getString(resId);
    }

    public boolean rbool(final int resId) {
        // Throws Resources.NotFoundException for an ID that has no boolean resource.
        return _context.getResources().getBoolean(resId);
    }

    public int rcolor(final int resId) {
        // ContextCompat reads the colour the same way on old and new API levels and returns it as
        // a packed ARGB int.
        return ContextCompat.getColor(_context, resId);
    }

    public void setString(final int resPrefKeyId, final String val, final SharedPreferences... prefs) {
        // Each setter opens its own editor and applies it, so writing several keys this way means
        // several separate background writes.
        resolvePreferences(prefs).edit().putString(rstr(resPrefKeyId), val).apply();
    }

    public void setString(final String prefKey, final String val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putString(prefKey, val).apply();
    }

    public void setString(final int resPrefKeyId, final int resVal, final SharedPreferences... prefs) {
        // Stores the resolved text of resVal, not the ID, so the value keeps the wording of the
        // locale active when it was written.
        resolvePreferences(prefs).edit().putString(rstr(resPrefKeyId), rstr(resVal)).apply();
    }

    public String getString(final String prefKey, final int resDefVal, final SharedPreferences... prefs) {
        // The default is resolved before the lookup, so an invalid resDefVal throws even when the
        // key is present.
        return resolvePreferences(prefs).getString(prefKey, rstr(resDefVal));
    }

    public String getString(final int resPrefKeyId, final String defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getString(rstr(resPrefKeyId), defVal);
    }

    public String getString(final int resPrefKeyId, final int resDefVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getString(rstr(resPrefKeyId), rstr(resDefVal));
    }

    public String getString(final String prefKey, final String defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getString(prefKey, defVal);
    }

    public String getString(final int resPrefKeyId, final String prefKey, final int resDefVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getString(rstr(resPrefKeyId), rstr(resDefVal));
    }

    public void setStringArray(final int resPrefKeyId, final Object[] values, final SharedPreferences... prefs) {
        setStringArray(rstr(resPrefKeyId), values, resolvePreferences(prefs));
    }

    public void setStringArray(final String prefKey, final Object[] values, final SharedPreferences... prefs) {
        setStringArray(prefKey, values, resolvePreferences(prefs));
    }

    /**
     * Each element is turned into text with toString, so a null element throws
     * NullPointerException before anything is written. An element "x%%%y" is stored as "x§§§y".
     */
    private void setStringArray(final String prefKey, final Object[] values, final SharedPreferences prefs) {
        StringBuilder strVal = new StringBuilder();

        for(Object val : values)
            strVal.append(ARRAY_SEPARATOR).append(val.toString().replace(ARRAY_SEPARATOR, ARRAY_SEPARATOR_SUBSTITUTE));

        // The loop puts a separator before every element, and dropping the first leaves it only
        // between them. replaceFirst takes a regex, which works here only because "%%%" has no
        // regex metacharacters; split() below relies on the same. Example: ["a","b"] builds
        // "%%%a%%%b" and stores "a%%%b". An empty array is stored as the separator alone, which
        // the reader maps to an empty array.
        setString(prefKey, values.length == 0 ? ARRAY_SEPARATOR : strVal.toString().replaceFirst(ARRAY_SEPARATOR, ""), prefs);
    }

    /**
     * The key resource is resolved and the call goes to the private reader below.
     */
    public String[] getStringArray(final int resPrefKeyId, final SharedPreferences... prefs) {
        return getStringArray(rstr(resPrefKeyId), resolvePreferences(prefs));
    }

    private String[] getStringArray(final String prefKey, final SharedPreferences... prefs) {
        // A missing key reads as the lone separator, which the next line maps to an empty array,
        // the same as a stored empty array.
        final String stored = resolvePreferences(prefs).getString(prefKey, ARRAY_SEPARATOR);

        final String[] strArray = (stored.equals(ARRAY_SEPARATOR)) ? new String[0] : stored.split(ARRAY_SEPARATOR);
        // Each element gets back the separator text that was substituted when it was stored.
        for (int i = 0; i < strArray.length; i++)
            strArray[i] = strArray[i].replace(ARRAY_SEPARATOR_SUBSTITUTE, ARRAY_SEPARATOR);
        return strArray;
    }

    public void setStringList(final int resPrefKeyId, final List<String> values, final SharedPreferences... prefs) {
        // Lists go through the same encoding as arrays, so a list written here can be read back
        // with getStringArray and the reverse.
        setStringArray(rstr(resPrefKeyId), values.toArray(new String[values.size()]), prefs);
    }

    public void setStringList(final String prefKey, final List<String> values, final SharedPreferences... prefs) {
        setStringArray(prefKey, values.toArray(new String[values.size()]), prefs);
    }

    public ArrayList<String> getStringList(final int resPrefKeyId, final SharedPreferences... prefs) {
        // The result is a new, modifiable ArrayList, not the fixed-size view that Arrays.asList
        // gives.
        return new ArrayList<String>(Arrays.asList(getStringArray(rstr(resPrefKeyId), resolvePreferences(prefs))));
    }

    public ArrayList<String> getStringList(final String prefKey, final SharedPreferences... prefs) {
        return new ArrayList<String>(Arrays.asList(getStringArray(prefKey, resolvePreferences(prefs))));
    }

    public void setInt(final int resPrefKeyId, final int val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putInt(rstr(resPrefKeyId), val).apply();
    }

    public void setInt(final String prefKey, final int val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putInt(prefKey, val).apply();
    }

    public int getInt(final int resPrefKeyId, final int defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getInt(rstr(resPrefKeyId), defVal);
    }

    public int getInt(final String prefKey, final int defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getInt(prefKey, defVal);
    }

    public int getIntOfStringPref(final int resPrefKeyId, final int defVal, final SharedPreferences... prefs) {
        return getIntOfStringPref(rstr(resPrefKeyId), defVal, resolvePreferences(prefs));
    }

    public int getIntOfStringPref(final String prefKey, final int defVal, final SharedPreferences... prefs) {
        // For numbers kept as strings. A stored "42" gives 42, and a missing key parses defVal's
        // own text back to defVal. Non-numeric text throws NumberFormatException, and a key
        // holding a non-string value makes getString throw ClassCastException.
        return Integer.valueOf(getString(prefKey, Integer.toString(defVal), resolvePreferences(prefs)));
    }

    public void setIntArray(final int resPrefKeyId, final Object[] values, final SharedPreferences... prefs) {
        setIntArray(rstr(resPrefKeyId), values, resolvePreferences(prefs));
    }

    public void setIntArray(final String prefKey, final Object[] values, final SharedPreferences... prefs) {
        setIntArray(prefKey, values, resolvePreferences(prefs));
    }

    /**
     * Same layout as string arrays but without substitution, since int text never contains "%%%".
     * Example: [3, 10] is stored as "3%%%10", and an empty array as "%%%".
     */
    private void setIntArray(final String prefKey, final Object[] values, final SharedPreferences prefs) {
        StringBuilder strVal = new StringBuilder();

        for(Object val : values)
            strVal.append(ARRAY_SEPARATOR).append(val.toString());

        // [7] is stored as "7", because the single leading separator is removed.
        setString(prefKey, values.length == 0 ? ARRAY_SEPARATOR : strVal.toString().replaceFirst(ARRAY_SEPARATOR, ""), prefs);
    }

    public Integer[] getIntArray(final int resPrefKeyId, final SharedPreferences... prefs) {
        return getIntArray(rstr(resPrefKeyId), resolvePreferences(prefs));
    }

    private Integer[] getIntArray(final String prefKey, final SharedPreferences... prefs) {
        // A missing key gives an empty array, the same as a stored empty array.
        final String stored = resolvePreferences(prefs).getString(prefKey, ARRAY_SEPARATOR);

        if(stored.equals(ARRAY_SEPARATOR))
            return new Integer[0];

        final String[] strArray = stored.split(ARRAY_SEPARATOR);
        final Integer[] intArray = new Integer[strArray.length];

        for (int i = 0; i < intArray.length; i++)
            intArray[i] = Integer.parseInt(strArray[i]);

        return intArray;
    }

    public void setIntList(final int resPrefKeyId, final List<Integer> values, final SharedPreferences... prefs) {
        setIntArray(rstr(resPrefKeyId), values.toArray(new Integer[values.size()]), prefs);
    }

    public void setIntList(final String prefKey, final List<Integer> values, final SharedPreferences... prefs) {
        setIntArray(prefKey, values.toArray(new Integer[values.size()]), prefs);
    }

    public ArrayList<Integer> getIntList(final int resPrefKeyId, final SharedPreferences... prefs) {
        return new ArrayList<Integer>(Arrays.asList(getIntArray(rstr(resPrefKeyId), resolvePreferences(prefs))));
    }

    public ArrayList<Integer> getIntList(final String prefKey, final SharedPreferences... prefs) {
        return new ArrayList<Integer>(Arrays.asList(getIntArray(prefKey, resolvePreferences(prefs))));
    }

    public void setLong(final int resPrefKeyId, final long val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putLong(rstr(resPrefKeyId), val).apply();
    }

    public void setLong(final String prefKey, final long val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putLong(prefKey, val).apply();
    }

    public long getLong(final int resPrefKeyId, final long defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getLong(rstr(resPrefKeyId), defVal);
    }

    public long getLong(final String prefKey, final long defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getLong(prefKey, defVal);
    }

    public void setFloat(final int resPrefKeyId, final float val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putFloat(rstr(resPrefKeyId), val).apply();
    }

    public void setFloat(final String prefKey, final float val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putFloat(prefKey, val).apply();
    }

    public float getFloat(final int resPrefKeyId, final float defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getFloat(rstr(resPrefKeyId), defVal);
    }

    public float getFloat(final String prefKey, final float defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getFloat(prefKey, defVal);
    }

    public void setDouble(final int resPrefKeyId, final double val, final SharedPreferences... prefs) {
        // SharedPreferences has no double type, so the 64 bits are stored unchanged as a long;
        // nothing is rounded through float. The key then holds a long, and getLong on it returns
        // the raw bits.
        setLong(rstr(resPrefKeyId), Double.doubleToRawLongBits(val), prefs);
    }

    public void setDouble(final String prefKey, final double val, final SharedPreferences... prefs) {
        setLong(prefKey, Double.doubleToRawLongBits(val), prefs);
    }

    public double getDouble(final int resPrefKeyId, final double defVal, final SharedPreferences... prefs) {
        return getDouble(rstr(resPrefKeyId), defVal, resolvePreferences(prefs));
    }

    public double getDouble(final String prefKey, final double defVal, final SharedPreferences... prefs) {
        // The default is turned into bits too, so a missing key returns defVal unchanged: 2.5 goes
        // to its bits, getLong returns them, and longBitsToDouble gives 2.5 again.
        return Double.longBitsToDouble(getLong(prefKey, Double.doubleToRawLongBits(defVal), resolvePreferences(prefs)));
    }

    public void setBool(final int resPrefKeyId, final boolean val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putBoolean(rstr(resPrefKeyId), val).apply();
    }

    public void setBool(final String prefKey, final boolean val, final SharedPreferences... prefs) {
        resolvePreferences(prefs).edit().putBoolean(prefKey, val).apply();
    }

    public boolean getBool(final int resPrefKeyId, final boolean defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getBoolean(rstr(resPrefKeyId), defVal);
    }

    public boolean getBool(final String prefKey, final boolean defVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getBoolean(prefKey, defVal);
    }

    public boolean getBool(final String prefKey, final int resDefVal, final SharedPreferences... prefs) {
        // The default comes from a boolean resource and is resolved even when the key is present.
        return resolvePreferences(prefs).getBoolean(prefKey, rbool(resDefVal));
    }

    public int getColor(final String prefKey, final int resDefVal, final SharedPreferences... prefs) {
        // Colours are stored as plain ints, and the default is the resolved colour, not the
        // resource ID.
        return resolvePreferences(prefs).getInt(prefKey, rcolor(resDefVal));
    }

    public int getColor(final int resPrefKeyId, final int resDefVal, final SharedPreferences... prefs) {
        return resolvePreferences(prefs).getInt(rstr(resPrefKeyId), rcolor(resDefVal));
    }

}
