package com.selbero.azimov.pojo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pritelor.core.fragment.sample.LceSampleFragment;
import com.pritelor.core.model.Product;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.game.GameRules_F;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A place in the app: a screen path such as "/settings" with its parameters ("serial", "type",
 * "title", ...), read from a path, a deep link or a screen's "navigation" argument. With a
 * scheme, the host is the first part of the path ("app://event?serial=3" is "/event"). The
 * routing table below gives the screen of each path (fragment()).
 */
public class Nav {

    /** Makes the screen of a nav: one row of the routing table. */
    public interface Route {
        Fragment create(Nav nav);
    }

    /** The routing table: a screen path and what makes its screen. Each screen adds its row. */
    private static final Map<String, Route> sRoutes = new HashMap<>();

    static {
        route("/", DualPanelActivity.Home_F.class);
        route("/lce_sample", LceSampleFragment.class);
        route("/feedback_list", new Route() {
            @Override
            public Fragment create(Nav nav) {
                return Product.getInstance().getFeedbackList();
            }
        });
        route("/barcode", new Route() {
            @Override
            public Fragment create(Nav nav) {
                return Product.getInstance().getBarcodeViewerFragment(nav);
            }
        });
        route("/game", Game_Fragment.class);
        route("/game_rules", GameRules_F.class);
        route("/leaderboard", GameLeaderBoard_F.class);
    }

    /** Adds (or replaces) the route of a path. */
    public static void route(String path, Route route) {
        sRoutes.put(normalizePath(path), route);
    }

    /** Adds (or replaces) the route of a path to a screen class made through its empty constructor. */
    public static void route(String path, final Class<? extends Fragment> screen) {
        route(path, new Route() {
            @Override
            public Fragment create(Nav nav) {
                try {
                    return screen.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot make " + screen.getName(), e);
                }
            }
        });
    }

    private static final String TAG = "Nav";

    public static final String PARAM_SERIAL = "serial";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_PREFS = "prefs";
    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_BARCODE_FORMAT = "format";

    /** Barcode side in pixels when the nav gives none. */
    public static final int DEFAULT_BARCODE_SIZE = 300;
    public static final String DEFAULT_BARCODE_FORMAT = "QR_CODE";

    private String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    private DataObject mObj;
    private boolean mObjLoaded;

    public Nav(String path) {
        this(Uri.parse(path == null ? "" : path));
    }

    public Nav(URI uri) {
        this(Uri.parse(uri.toString()));
    }

    public Nav(Uri uri) {
        String path;
        if (uri.isHierarchical()) {
            path = uri.getPath();
            if (uri.getScheme() != null && !TextUtils.isEmpty(uri.getAuthority())) {
                path = "/" + uri.getAuthority() + (path == null ? "" : path);
            }
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                mParams.put(name, value == null ? "" : value);
            }
        } else {
            path = "";
        }
        mPath = normalizePath(path);
    }

    private static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * A new screen for this nav, with the nav's Uri in its "navigation" argument; null when the
     * routing table has no screen for the path.
     */
    public Fragment fragment() {
        Route route = sRoutes.get(mPath);
        Fragment fragment = (route == null) ? null : route.create(this);
        if (fragment == null) {
            Log.w(TAG, "No screen for " + this);
            return null;
        }
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        NavUtil.insertNavToBundle(this, fragment.getArguments());
        return fragment;
    }

    /** The screen path, without parameters; "/" for the home. */
    public String getPath() {
        return mPath;
    }

    /** The nav as a Uri: the path and its parameters. */
    public Uri toUri() {
        Uri.Builder builder = new Uri.Builder().path(mPath);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /** The value of a parameter, "" when the nav has none. */
    public String getQueryString(String key) {
        String value = mParams.get(key);
        return value == null ? "" : value;
    }

    public String getTitleFromQueryString() {
        return getQueryString(PARAM_TITLE);
    }

    /**
     * How many of these parameters the nav carries with the same values, or -1 when one of them
     * is missing or different.
     */
    public int getNumOfMatches(JSONObject uniqueParams) {
        int matches = 0;
        Iterator<String> keys = uniqueParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = mParams.get(key);
            if (value == null || !value.equals(uniqueParams.optString(key))) {
                return -1;
            }
            matches++;
        }
        return matches;
    }

    /** The title of the nav's screen (the screen table), else its "title" parameter. */
    public String getTitle() {
        String title = ScreenHelper.getInstance().getTitleFromPath(this);
        if (TextUtils.isEmpty(title)) {
            title = getTitleFromQueryString();
        }
        return title;
    }

    public Nav setSerial(String serial) {
        setParam(PARAM_SERIAL, serial);
        return this;
    }

    public Nav setType(String type) {
        setParam(PARAM_TYPE, type);
        return this;
    }

    private void setParam(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        mObjLoaded = false;
        mObj = null;
    }

    /**
     * The content object the nav points at (its "type" and "serial" parameters), or null when it
     * names none or the object is not in the database.
     */
    public DataObject obj() {
        if (!mObjLoaded) {
            mObjLoaded = true;
            String type = getQueryString(PARAM_TYPE);
            String serial = getQueryString(PARAM_SERIAL);
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(serial)) {
                try {
                    mObj = DataObjectUtil.getObject(type, Long.parseLong(serial));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Not a serial: " + serial);
                }
            }
        }
        return mObj;
    }

    /** The preferences the nav carries (its "prefs" parameter, a JSON object), or null. */
    public JSONObject getPrefs() {
        String prefs = mParams.get(PARAM_PREFS);
        if (TextUtils.isEmpty(prefs)) {
            return null;
        }
        try {
            return new JSONObject(prefs);
        } catch (JSONException e) {
            Log.w(TAG, "Prefs are not a JSON object: " + prefs);
            return null;
        }
    }

    public void setPrefs(JSONObject prefs) {
        setParam(PARAM_PREFS, prefs == null ? null : prefs.toString());
    }

    /** Barcode width in pixels. */
    public int getWidth() {
        return getIntParam(PARAM_WIDTH, DEFAULT_BARCODE_SIZE);
    }

    /** Barcode height in pixels. */
    public int getHeight() {
        return getIntParam(PARAM_HEIGHT, DEFAULT_BARCODE_SIZE);
    }

    /** Name of the barcode format, such as "QR_CODE" or "code_128". */
    public String getBarcodeFormatString() {
        String format = getQueryString(PARAM_BARCODE_FORMAT);
        return TextUtils.isEmpty(format) ? DEFAULT_BARCODE_FORMAT : format;
    }

    private int getIntParam(String key, int def) {
        String value = mParams.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, key + " is not a number: " + value);
            }
        }
        return def;
    }

    @Override
    public String toString() {
        return toUri().toString();
    }

    /** The nav of a screen path. */
    public static Nav byPath(String path) {
        return new Nav(path);
    }
}
