package com.selbero.azimov.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.util.Util;

/**
 * Client of the content server, which serves each pid's content database. Its address is the
 * setting AUTH_content_server_url (R.string.content_server_url when no database is open):
 * &lt;base&gt;/databases/&lt;pid&gt;?cid=.. (the file), .../version?cid=.. (its db_version) and
 * .../changelist?cid=..&amp;version=.. (the SQL from a version to the latest).
 */
public class XomoAPI {

    /** A pid to use instead of the bundled one; null in normal builds. */
    public static String DEBUG_PID = null;

    /** The reply that tells the database updater that there is nothing to do now. */
    private static final String NO_UPDATE = "-1";

    private XomoAPI() {
    }

    private static Uri.Builder databaseUri(Context context, String pid, String cid) {
        String base = Settings.getString("AUTH_content_server_url", R.string.content_server_url);
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(pid)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(base).buildUpon().appendPath("databases").appendPath(pid);
        if (!TextUtils.isEmpty(cid)) {
            builder.appendQueryParameter("cid", cid);
        }
        return builder;
    }

    /**
     * @param withAppVersion add the app's version code, so the server can give a database this
     *                       version can read
     * @return the URL of the content database file, "" when no server is set
     */
    public static String db_content_uri(Context context, String pid, String cid, boolean withAppVersion) {
        Uri.Builder builder = databaseUri(context, pid, cid);
        if (builder == null) {
            return "";
        }
        if (withAppVersion) {
            builder.appendQueryParameter("app_version", String.valueOf(Util.getVersionCode()));
        }
        return builder.build().toString();
    }

    /**
     * @return the URL of the version number of the content database, "" when no server is set
     */
    public static String dbVersionUri(Context context, String pid, String cid) {
        Uri.Builder builder = databaseUri(context, pid, cid);
        return builder == null ? "" : builder.appendPath("version").build().toString();
    }

    /**
     * @return the URL of the change list from dbVersion, "" when there is no server or the
     * setting CONFIG_database_incremental_update (default true) is off
     */
    public static String dbChangelistUri(Context context, String pid, String cid, int dbVersion) {
        if (!Settings.getBoolean("CONFIG_database_incremental_update", true)) {
            return "";
        }
        Uri.Builder builder = databaseUri(context, pid, cid);
        if (builder == null) {
            return "";
        }
        return builder.appendPath("changelist")
                .appendQueryParameter("version", String.valueOf(dbVersion))
                .build().toString();
    }

    /**
     * Downloads the content database into Database.getTempDbPath(context).
     */
    public static void dbContentAsync(Context context, String pid, String cid, boolean withAppVersion,
                                      OnProgressListener progressListener, OnFinishListener onFinishListener) {
        String url = db_content_uri(context, pid, cid, withAppVersion);
        FileDownloader.download(url, Database.getTempDbPath(context), progressListener, onFinishListener);
    }

    /**
     * Reads the server's db_version for the pid; the listener gets it as text, or "-1" when it
     * could not be had.
     */
    public static void dbVersionAsync(Context context, String pid, String cid, final OnStringListener listener) {
        getText(context, dbVersionUri(context, pid, cid), listener);
    }

    /**
     * Reads the change list from dbVersion: "DO NOTHING", "FULL DOWNLOAD" or SQL with ";;;;;"
     * between transactions; "-1" when it could not be had.
     */
    public static void dbChangeListAsync(Context context, String pid, String cid, int dbVersion,
                                         final OnStringListener listener) {
        getText(context, dbChangelistUri(context, pid, cid, dbVersion), listener);
    }

    private static void getText(Context context, String url, final OnStringListener listener) {
        ApiRequest.with(context, url)
                .asGet()
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String s, boolean onNewThread) {
                        boolean ok = success && s != null;
                        if (listener != null) {
                            listener.onStringReady(ok, ok ? s.trim() : NO_UPDATE, onNewThread);
                        }
                    }
                })
                .startRequest();
    }
}
