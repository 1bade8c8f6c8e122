/*
 * Looks up screen metadata (title, analytics name, URL params) for a navigation path. It checks an
 * in-memory map keyed by the full URI first and then the screen table. getInstance creates the
 * single instance lazily. clear() drops the instance and its cache, so the next getInstance
 * rebuilds the parameter whitelist from settings. On a database lookup, the rows sharing the path
 * without parameters are ranked by how well their unique_params match the path, and the winner is
 * cached.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.model.Screen;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * useful methods and queries for screen objects
 */
public class ScreenHelper
{
    private static final String TAG = ScreenHelper.class.toString();

    private static ScreenHelper mInstance;

    /**
     * Keys are path.toUri().toString(), so the same path with different query parameters gets
     * separate entries. Entries are added only by getDataFromDB.
     */
    private HashMap<String, Screen> mPathTitleMap = new HashMap<>();

    /**
     * Filled from the comma-separated CONFIG_white_list_url_params setting and passed to every
     * Screen this helper builds. A null array leaves it empty.
     */
    private Set<String> mParamWhiteList = new HashSet<>();

    private ScreenHelper()
    {
        String[] params = Settings.getArray("CONFIG_white_list_url_params", ",");
        for (int i = 0; params != null && i < params.length; i++)
        {
            mParamWhiteList.add(params[i]);
        }
    }

    public static ScreenHelper getInstance()
    {
        if (mInstance == null)
            mInstance = new ScreenHelper();

        return mInstance;
    }

    public static void clear()
    {
        mInstance = null;
    }

    @Nullable
    public String getTitleFromPath(Nav path)
    {
        // On a cache miss the database is queried. Titles built from the database are never null
        // because a missing title becomes "", so a null result means no matching row or no
        // database.
        String title = getCachedTitle(path.toUri());
        if (title == null)
        {
            Screen screen = getDataFromDB(path);
            if (screen != null)
                title = screen.getTitle();
        }
        return title;
    }

    private String getCachedTitle(Uri path)
    {
        Screen pair = getPairForPath(path);
        return pair == null ? null : pair.getTitle();
    }

    @Nullable
    private Screen getPairForPath(Uri path)
    {
        return mPathTitleMap.get(path.toString());
    }

    /**
     * These are column indexes into the SELECT below and must stay in the same order as its column
     * list.
     */
    private static final int SQL_TITLE = 0;
    private static final int SQL_ANALYTICS = 1;
    private static final int SQL_UNIQUE_PARAMS = 2;
    private static final int SQL_ANALYTICS_ENABLED = 3;
    private static final int SQL_URL_PARAMS = 4;

    @Nullable
    private Screen getDataFromDB(Nav path)
    {
        // The query matches only the path without parameters, and the parameters are compared in
        // Java against each row's unique_params.
        String pathNoParams = path.getPath();

        SqlQuery sql = new SqlQuery();
        sql.sqlAppend("Select title, analytics, unique_params, analytics_enabled, uri_params "
                    + "FROM screen WHERE path = ?");
        sql.sqlArgsAppend(pathNoParams);

        Cursor c = null;

        Screen retVal = null;
        SqliteDB db = Database.getDB();
        if (db != null)
        {
            try
            {
                c = db.query(sql);
                // Starting at -1 lets the first usable row win. Example: a row without params sets
                // the count to 0, a row matching 2 params then replaces it (2 > 0), and in the
                // reverse order the row without params is skipped because the count is already 2.
                int bestParamMatchCount = -1;

                while (c.moveToNext())
                {
                    // If unique_params is not valid JSON, this stays -1, and the row can never
                    // beat the starting count, so it is never chosen.
                    int matchedParams = -1;

                    String title = c.getString(SQL_TITLE);
                    if (title == null)
                    {
                        title = "";
                        if (Settings.isDebug())
                            Log.e(TAG, "Path " + pathNoParams + " has no title");
                    }

                    String analytics = c.getString(SQL_ANALYTICS);
                    // If the analytics name is empty, the title is used instead, which may itself
                    // be "".
                    if (TextUtils.isEmpty(analytics)) analytics = title;

                    String uniqueParams = c.getString(SQL_UNIQUE_PARAMS);

                    // An analytics_enabled value of 0 means analytics are disabled for this
                    // screen.
                    boolean disableAnalytics = c.getInt(SQL_ANALYTICS_ENABLED) == 0;

                    String uriParams = c.getString(SQL_URL_PARAMS);

                    if (!TextUtils.isEmpty(uniqueParams))
                    {
                        try
                        {
                            JSONObject paramObj = new JSONObject(uniqueParams);

                            matchedParams = path.getNumOfMatches(paramObj);

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (matchedParams > bestParamMatchCount)
                        {
                            bestParamMatchCount = matchedParams;
                            retVal = new Screen(path, title, analytics, disableAnalytics, uriParams, mParamWhiteList);
                        }
                    } else if (bestParamMatchCount <= 0)
                    {
                        // path with empty params always matches
                        // but path with params should get priority
                        retVal = new Screen(path, title, analytics, disableAnalytics, uriParams, mParamWhiteList);
                        bestParamMatchCount = 0;
                    }
                }

                // Only hits are cached, so a path with no matching row goes back to the database
                // on every lookup.
                if (retVal != null)
                {
                    mPathTitleMap.put(path.toUri().toString(), retVal);
                }
            } catch (SQLiteException e)
            {
                // On an SQL error the method returns whichever row had been chosen before the
                // failure, and that row is not cached.
                Log.e(this, "SQL ERROR", e);
            } finally
            {
                if (c != null)
                    c.close();
            }

        }
        return retVal;
    }

    @Nullable
    public String getAnalyticsFromPath(Nav path)
    {
        String analytics = null;
        Uri uri = path.toUri();

        Screen pair = getPairForPath(uri);
        if (pair != null)
        {
            analytics = pair.getAnalytics();
        }

        // Falls back to the database when nothing is cached for the URI or the cached Screen has
        // no analytics name.
        if (analytics == null)
        {
            Screen screen = getDataFromDB(path);
            if (screen != null)
                analytics = screen.getAnalytics();
        }

        return analytics;
    }

    public Map<String, String> getParamsFromPath(Nav path)
    {
        Uri uri = path.toUri();
        Screen pair = getPairForPath(uri);
        if (pair == null)
            pair = getDataFromDB(path);
        // Callers always get a map and never null: an empty HashMap when the path has no screen.
        return pair == null ? new HashMap<String, String>() : pair.getParams();
    }
}
