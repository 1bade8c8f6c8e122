package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * API-level helpers, resources looked up by name (cached in sResourceIds, cleared when a new
 * database opens) and classes built from a class name that a setting gives.
 */
public class Reflect {
    private static final String TAG = "Reflect";

    /** Resource ids by "type/name"; 0 when the app has no such resource. */
    public static final Map<String, Integer> sResourceIds = new ConcurrentHashMap<>();

    private Reflect() {
    }

    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static long getBlockSize(StatFs stat) {
        return stat.getBlockSizeLong();
    }

    public static long getAvailableBlocks(StatFs stat) {
        return stat.getAvailableBlocksLong();
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** The id of the app's resource of that type ("drawable", "string"...) and name; 0 when none. */
    public static int getResourceId(String type, String name) {
        Context context = Controller.getContext();
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        String key = type + "/" + name;
        Integer id = sResourceIds.get(key);
        if (id == null) {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
            sResourceIds.put(key, id);
        }
        return id;
    }

    /**
     * Builds an object of the class that a setting names, through its (Context) or no-argument
     * constructor. An empty setting builds nothing.
     */
    public static class BuildClass {
        private final String mClassName;

        private BuildClass(String className) {
            mClassName = className;
        }

        public static BuildClass withClassNameSetting(String settingKey) {
            return new BuildClass(Settings.getString(settingKey, ""));
        }

        /** The new object, or null when there is no class to build or it can't be built. */
        public Object runConstructor() {
            if (TextUtils.isEmpty(mClassName)) {
                return null;
            }
            Class<?> cls = Util.getClassFromString(mClassName);
            if (cls == null) {
                return null;
            }
            try {
                try {
                    Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
                    constructor.setAccessible(true);
                    return constructor.newInstance(Controller.getContext());
                } catch (NoSuchMethodException e) {
                    Constructor<?> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not build " + mClassName, e);
                return null;
            }
        }
    }

    /** The app's drawable of that name, or null when it has none. */
    public static Drawable getResourceDrawable(Context context, String resName) {
        int id = getResourceId("drawable", resName);
        if (id == 0) {
            return null;
        }
        return (context != null ? context : Controller.getContext()).getResources().getDrawable(id, null);
    }
}
