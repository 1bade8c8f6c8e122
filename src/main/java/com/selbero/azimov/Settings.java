package com.selbero.azimov;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The event's settings: the key/value table "settings" of the open content database (keys CONFIG_,
 * SEMANTICS_, AUTH_, CUSTOM_, INFO_...), read into memory after each open. Every getter takes the
 * caller's default, which it gives when no database is open or the key is absent.
 */
public class Settings {
    private static final String TAG = "Settings";

    /** The content database's settings table and its columns. */
    public static final String TABLE_NAME = "settings";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    /** The values of the open database; replaced as a whole on every read. */
    private static volatile Map<String, String> sValues = Collections.emptyMap();
    /** False until the open database's table has been read. */
    private static volatile boolean sLoaded = false;

    private static Context sContext;

    /** Prefix of the JVM system properties that override a setting (see value). */
    private static final String OVERRIDE_PREFIX = "settings.";

    private Settings() {
    }

    /**
     * Called after a content database opens: keeps the application context (for string-resource
     * defaults) and forgets the previous database's values until reinitSettingsKVcache reads them.
     */
    public static void initSettings(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        clearInstance();
    }

    /** Reads the settings table of the open content database into memory. */
    public static void reinitSettingsKVcache() {
        Map<String, String> values = new HashMap<>();
        if (Database.isDBOpened()) {
            Cursor c = null;
            try {
                SqliteDB db = Database.getDB();
                c = db.query("SELECT " + COL_KEY + ", " + COL_VALUE + " FROM " + TABLE_NAME);
                while (c.moveToNext()) {
                    if (!c.isNull(0)) {
                        values.put(c.getString(0), c.isNull(1) ? null : c.getString(1));
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not read the settings table", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        sValues = values;
        sLoaded = Database.isDBOpened();
        Log.i(TAG, "Settings read: " + values.size());
    }

    /** Drops the values in memory; they are read again on the next use. */
    public static void clearInstance() {
        sLoaded = false;
        sValues = Collections.emptyMap();
    }

    /**
     * The stored text of a key, or null when the key is absent. A database opened but not read
     * yet is read first. A JVM system property "settings.&lt;KEY&gt;" comes before the table: that is
     * how the tests and the start point the URL settings at the stand-in server (stubs/standin),
     * also before any database is open.
     */
    private static String value(String key) {
        if (!sLoaded && Database.isDBOpened()) {
            reinitSettingsKVcache();
        }
        if (key == null) {
            return null;
        }
        String override = System.getProperty(OVERRIDE_PREFIX + key);
        return override != null ? override : sValues.get(key);
    }

    /** The stored text of a key, or "" when it is absent. */
    public static String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public static String getString(String key, String defaultValue) {
        String value = value(key);
        return value == null ? defaultValue : value;
    }

    /** As getString, with a string resource as the default. */
    public static String getString(String key, int defaultStringRes) {
        String value = value(key);
        if (value != null) {
            return value;
        }
        Context context = sContext != null ? sContext : Controller.getContext();
        return context == null ? "" : context.getString(defaultStringRes);
    }

    /** "1", "true", "yes" and "on" are true; "0", "false", "no" and "off" are false. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on")) {
            return true;
        }
        if (v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off")) {
            return false;
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static long getLong(String key, long defaultValue) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static double getDouble(String key, double defaultValue) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The key's JSON object, or the default when it is absent or not a JSON object. */
    public static JSONObject getJSONObject(String key, JSONObject defaultValue) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            Log.w(TAG, "Not a JSON object: " + key);
            return defaultValue;
        }
    }

    /** The key's JSON object; an empty one when it is absent or not a JSON object. */
    public static JSONObject getJSONObject(String key) {
        return getJSONObject(key, new JSONObject());
    }

    /** The key's JSON array, or null when it is absent or not a JSON array. */
    public static JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    /**
     * The key's JSON array; else the array that the default text holds; else null (absent key
     * and no default, or text that is not a JSON array).
     */
    public static JSONArray getJSONArray(String key, String defaultJson) {
        String value = value(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                Log.w(TAG, "Not a JSON array: " + key);
            }
        }
        if (defaultJson == null) {
            return null;
        }
        try {
            return new JSONArray(defaultJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The key's text split at the separator, each part trimmed, empty parts left out; an empty
     * array when the key is absent or empty.
     */
    public static String[] getArray(String key, String separator) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        String[] parts = value.split(Pattern.quote(separator));
        int n = 0;
        for (String part : parts) {
            if (!part.trim().isEmpty()) {
                n++;
            }
        }
        String[] result = new String[n];
        int i = 0;
        for (String part : parts) {
            if (!part.trim().isEmpty()) {
                result[i++] = part.trim();
            }
        }
        return result;
    }

    /** True when the database turns on the debug helpers (CONFIG_debug). */
    public static boolean isDebug() {
        return getBoolean("CONFIG_debug", false);
    }

    /**
     * The picture whose URL the key gives, from the file cache, decoded no larger than needed to
     * fill width x height; null when the key is empty or the picture is not cached.
     */
    public static Bitmap getBitmap(String key, int width, int height) {
        String url = getString(key);
        File file = TextUtils.isEmpty(url) ? null : FileCache.getInstance().getFile(url);
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
