package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The event's look. The open database may override colours, sizes, flags and pictures in the
 * JSON object setting CONFIG_theme, keyed by the resource's entry name, optionally with a screen's
 * prefix and suffix ("details_" + "section_header_textColor" + "_wide"). Values: colours as
 * "#RRGGBB"/"#AARRGGBB", sizes as numbers (dp, or sp for text sizes), flags as true/false or 1/0,
 * pictures as a URL (fetched by downloadThemeFiles), a colour, or a drawable resource name.
 * Without an override the app's resource is used: first one named with prefix and suffix, then
 * the given one.
 */
public class Theme {

    private static final String TAG = "Theme";
    private static final String SETTING = "CONFIG_theme";

    private static JSONObject sValues = null;

    private Theme() {
    }

    // --- the theme values

    private static synchronized JSONObject values() {
        if (sValues == null) {
            JSONObject values = Settings.getJSONObject(SETTING, null);
            sValues = (values == null) ? new JSONObject() : values;
        }
        return sValues;
    }

    /** Drops the cached theme, so the next use reads the (new) database's. */
    public static synchronized void clearCache() {
        sValues = null;
    }

    /** The candidate keys, most specific first. */
    private static List<String> keys(String prefix, String name, String suffix) {
        List<String> keys = new ArrayList<>();
        String p = (prefix == null) ? "" : prefix;
        String s = (suffix == null) ? "" : suffix;
        addKey(keys, p + name + s);
        addKey(keys, p + name);
        addKey(keys, name + s);
        addKey(keys, name);
        return keys;
    }

    private static void addKey(List<String> keys, String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /** The first theme value among the candidate keys, or null. */
    private static String value(String prefix, String name, String suffix) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        JSONObject values = values();
        for (String key : keys(prefix, name, suffix)) {
            if (values.has(key) && !values.isNull(key)) {
                return values.optString(key);
            }
        }
        return null;
    }

    private static Integer parseColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a colour: " + value);
            return null;
        }
    }

    private static Float parseNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "Not a number: " + value);
            return null;
        }
    }

    private static boolean isUrl(String value) {
        return value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file:");
    }

    /** A drawable from a theme value; null when the value names nothing usable. */
    private static Drawable drawableFromValue(Context context, String value) {
        String v = value.trim();
        if (v.startsWith("#")) {
            Integer color = parseColor(v);
            return (color == null) ? null : new ColorDrawable(color);
        }
        if (isUrl(v)) {
            File file = FileCache.getInstance().getFile(v);
            if (file == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawableByName(context, v);
    }

    private static Drawable drawableByName(Context context, String name) {
        int id = resourceId(context, name, "drawable");
        if (id == 0) {
            id = resourceId(context, name, "color");
        }
        return (id == 0) ? null : ContextCompat.getDrawable(context, id);
    }

    private static int resourceId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static String entryName(Context context, int res) {
        if (res == 0) {
            return null;
        }
        try {
            return context.getResources().getResourceEntryName(res);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The resource to fall back on: one named prefix+name+suffix (or prefix+name) of the same
     * type when the app has it, else res itself.
     */
    private static int fallbackRes(Context context, int res, String prefix, String suffix) {
        String name = entryName(context, res);
        if (name == null || (TextUtils.isEmpty(prefix) && TextUtils.isEmpty(suffix))) {
            return res;
        }
        String type = context.getResources().getResourceTypeName(res);
        for (String key : keys(prefix, name, suffix)) {
            int id = resourceId(context, key, type);
            if (id != 0) {
                return id;
            }
        }
        return res;
    }

    private static Context context(Context context) {
        return (context != null) ? context : Controller.getContext();
    }

    // --- static look-ups

    /** The themed colour for a colour resource. */
    public static int getColor(Context context, int colorRes) {
        Integer color = GetColor.with(context).res(colorRes).getColor();
        return (color == null) ? Color.TRANSPARENT : color;
    }

    /** The themed whole number for an integer resource. */
    public static int getDimensionIntRes(int integerRes) {
        Integer value = GetDimension.with(Controller.getContext()).res(integerRes).getDimensionInt();
        return (value == null) ? 0 : value;
    }

    /** A themed flag (true/false or a number, 0 being false); defaultValue when not themed. */
    public static boolean getThemeBoolean(String key, boolean defaultValue) {
        String value = value(null, key, null);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        String v = value.trim();
        if ("true".equalsIgnoreCase(v)) return true;
        if ("false".equalsIgnoreCase(v)) return false;
        Float number = parseNumber(v);
        return (number == null) ? defaultValue : number != 0;
    }

    /**
     * The themed picture of that name; when it isn't themed and useResource is set, the app's
     * drawable (or colour) resource of that name. Null when there is neither.
     */
    public static Drawable getDrawable(String name, boolean useResource) {
        Context context = Controller.getContext();
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String value = value(null, name, null);
        Drawable d = (value == null) ? null : drawableFromValue(context, value);
        if (d == null && useResource) {
            d = drawableByName(context, name);
        }
        return d;
    }

    /**
     * Fetches every themed picture given as a URL into the FileCache, on a worker thread, then
     * calls the listener on the main thread with true when all of them were fetched.
     */
    public static void downloadThemeFiles(Context context, final OnFinishListener listener) {
        final List<String> urls = new ArrayList<>();
        JSONObject values = values();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String value = values.optString(keys.next(), "").trim();
            if (value.startsWith("http://") || value.startsWith("https://")) {
                urls.add(value);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (String url : urls) {
                    ok &= FileCache.getInstance().fetch(url) != null;
                }
                final boolean success = ok;
                if (listener != null) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            listener.onFinish(success);
                        }
                    });
                }
            }
        }, "theme-files").start();
    }

    // --- builders

    /** Common part of the builders: context, prefix, suffix, resource and name. */
    private abstract static class Lookup<B extends Lookup<B>> {
        protected final Context mContext;
        protected String mPrefix;
        protected String mSuffix;
        protected int mRes;
        protected String mName;

        Lookup(Context context) {
            mContext = context(context);
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B prefix(String prefix) {
            mPrefix = prefix;
            return self();
        }

        public B suffix(String suffix) {
            mSuffix = suffix;
            return self();
        }

        public B res(int res) {
            mRes = res;
            return self();
        }

        /** The theme name to look up; without it the resource's entry name is used. */
        public B name(String name) {
            mName = name;
            return self();
        }

        protected String themeValue() {
            String name = !TextUtils.isEmpty(mName) ? mName : entryName(mContext, mRes);
            return value(mPrefix, name, mSuffix);
        }

        protected int resource() {
            return (mRes == 0) ? 0 : fallbackRes(mContext, mRes, mPrefix, mSuffix);
        }
    }

    /** A themed picture: with(ctx).prefix(p).res(R.drawable.x).suffix(s).build(). */
    public static class DrawableBuilder extends Lookup<DrawableBuilder> {

        private DrawableBuilder(Context context) {
            super(context);
        }

        public static DrawableBuilder with(Context context) {
            return new DrawableBuilder(context);
        }

        /** The themed picture, else the resource (a drawable or a colour); null without either. */
        public Drawable build() {
            String value = themeValue();
            Drawable d = (value == null) ? null : drawableFromValue(mContext, value);
            if (d == null) {
                int res = resource();
                if (res != 0) {
                    d = ContextCompat.getDrawable(mContext, res);
                } else if (!TextUtils.isEmpty(mName)) {
                    d = drawableByName(mContext, mName);
                }
            }
            return d;
        }
    }

    /** A themed colour: with(ctx).prefix(p).res(R.color.x).suffix(s).getColor(). */
    public static class GetColor extends Lookup<GetColor> {

        private GetColor(Context context) {
            super(context);
        }

        public static GetColor with(Context context) {
            return new GetColor(context);
        }

        /** The themed colour, else the resource's; null without either. */
        public Integer getColor() {
            Integer color = parseColor(themeValue());
            if (color == null) {
                int res = resource();
                if (res != 0) {
                    color = ContextCompat.getColor(mContext, res);
                }
            }
            return color;
        }
    }

    /**
     * A themed size or whole number: with(ctx).prefix(p).res(R.dimen.x or R.integer.x).suffix(s)
     * then getDimensionFloat (pixels), getDimensionInt or getDimensionSp.
     */
    public static class GetDimension extends Lookup<GetDimension> {

        private GetDimension(Context context) {
            super(context);
        }

        public static GetDimension with(Context context) {
            return new GetDimension(context);
        }

        private boolean isDimen(int res) {
            return "dimen".equals(mContext.getResources().getResourceTypeName(res));
        }

        /** In pixels: a themed number is in dp; a dimen resource as given, an integer as is. */
        public Float getDimensionFloat() {
            Float value = parseNumber(themeValue());
            if (value != null) {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                        mContext.getResources().getDisplayMetrics());
            }
            int res = resource();
            if (res == 0) {
                return 0f;
            }
            return isDimen(res) ? mContext.getResources().getDimension(res)
                    : (float) mContext.getResources().getInteger(res);
        }

        /** A whole number: a themed number rounded, an integer resource, or a dimen in pixels. */
        public Integer getDimensionInt() {
            Float value = parseNumber(themeValue());
            if (value != null) {
                return Math.round(value);
            }
            int res = resource();
            if (res == 0) {
                return 0;
            }
            return isDimen(res) ? mContext.getResources().getDimensionPixelSize(res)
                    : mContext.getResources().getInteger(res);
        }

        /** A text size in sp: a themed number as is, a dimen resource converted, an integer as is. */
        public float getDimensionSp() {
            Float value = parseNumber(themeValue());
            if (value != null) {
                return value;
            }
            int res = resource();
            if (res == 0) {
                return 0f;
            }
            if (isDimen(res)) {
                return mContext.getResources().getDimension(res)
                        / mContext.getResources().getDisplayMetrics().scaledDensity;
            }
            return mContext.getResources().getInteger(res);
        }
    }

    // --- look-ups by theme key (the interstitial's skip button)

    /** The themed text of the key, else the app's string of that name; "" with neither. */
    public static String getThemeString(String key) {
        String value = value(null, key, null);
        if (value == null) {
            Context context = Controller.getContext();
            int id = (context == null) ? 0 : resourceId(context, key, "string");
            value = (id == 0) ? "" : context.getString(id);
        }
        return value;
    }

    /** The themed text size (sp) of the key, else the dimen resource's. */
    public static float getDimensionSp(String key, int dimenRes) {
        return GetDimension.with(null).name(key).res(dimenRes).getDimensionSp();
    }

    /** The themed whole number of the key, else the integer resource's. */
    public static int getDimensionIntRes(String key, int integerRes) {
        Integer value = GetDimension.with(null).name(key).res(integerRes).getDimensionInt();
        return (value == null) ? 0 : value;
    }

    // --- tinting

    /** Tints the drawable (an icon) with the themed colour of a colour resource. */
    public static void tintDrawableWithColor(Context context, Drawable drawable, int colorRes) {
        if (drawable != null) {
            drawable.setColorFilter(getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
        }
    }

    // ---- look-ups by name

    /** The themed whole number of that name, else the app's integer resource of that name, else def. */
    public static int getDimensionInt(String name, int def) {
        Float value = parseNumber(value(null, name, null));
        if (value != null) {
            return Math.round(value);
        }
        Context context = Controller.getContext();
        int id = resourceId(context, name, "integer");
        return id == 0 ? def : context.getResources().getInteger(id);
    }

    /** The themed drawable of a drawable resource (a row background, a selector). */
    public static Drawable getDrawableSelector(Context context, int drawableRes) {
        return DrawableBuilder.with(context).res(drawableRes).build();
    }
}
