package com.selbero.azimov.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncRefreshTokenRequest;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Database oriented utilities
 */
public class Database {
    public static final String TAG = "com.selbero.azimov.model.Database";
    /**
     * Key in cache prefs for last_check timestamp (ms)
     */
    public static final String DB_PREFS_KEY_LASTCHECKUPDATE = "lastCheckUpdate";

    /**
     * Key for the current database name
     */
    public static final String DB_PREFS_KEY_CURRENT_DB_NAME = "currentDbName";

    /**
     * Pref used to save to last (previous) version detected on start.
     * This will cause local databases and caches to be cleared on a version change
     */
    public final static String PREFS_LAST_VERSION_CODE = "lastversioncode";

    private final static String PREF_LAST_DB_UPDATE_PROMPT_SKIPPED = "com.selbero.azimov.model.Database.PREF_LAST_DB_UPDATE_PROMPT_SKIPPED";
    private static final int MAX_DB_UPDATE_PROMPT_SKIPPED_MINUTES = 240;

    public static final String INTENT_ACTION_URI = "com.selbero.azimov.model.Database.INTENT_ACTION_URI";

    public final static String PREF_NEW_DATABASE_AVAILABLE = "com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE";

    public final static String PREF_OLD_DB_PATHS = "pref_old_db_names";

    public final static int DEFAULT_DB_UPDATE_CHECK_DELAY_SEC = 5 * 60;

    /**
     * Class that represents a listener of the initialization of the Model
     */
    public interface OnModelInitializeListener {
        /**
         * Tells that a new database has been downloaded locally
         */
        void onNewDatabaseReady();

        /**
         * Indicates the download progress of the database when downloading
         *
         * @param percentage Download progress in percentage (0-100).
         */
        void setDatabaseDownloadProgress(int percentage);

        /**
         * Indicates that the database download or update failed
         */
        void onDatabaseDownloadError(String message);

        /**
         * Prompt the user for downloading the database
         */
        void promptDownloadDatabase();

        /**
         * Set a Database is/is not available locally indicating a new update is downloading
         */
        void databaseAvailableLocally(boolean canShowContents);
    }

    /**
     * Flag indicating the current downloading of the database (lazy mechanism)
     */
    private static volatile boolean sDatabaseDownloading = false;

    public static boolean isDatabaseDownloading() {
        return sDatabaseDownloading;
    }

    public static void setDatabaseStatusDownloading() {
        sDatabaseDownloading = true;
    }

    public static void stopDatabaseStatusDownloading() {
        sDatabaseDownloading = false;
    }

    @NonNull
    private static String getVersionKey() {
        return "pref_version_number" + Model.getPid();
    }

    /** The database, opened if needed */
    private static SqliteDB DB = new SqliteDB();

    private static Boolean mIsDbPackaged = null;
    private static Lock mLock = new ReentrantLock();

    /**
     * Method for getting Database object, opening it if needed.
     *
     * @return Database object
     */
    public static SqliteDB getDB() {
        return getDB(Controller.getContext());
    }

    @SuppressWarnings("WeakerAccess")
    public static SqliteDB getDB(Context context) {
        boolean isDBReady = true;
        if (DB == null) {
            Log.i(TAG, "DB=null");
            isDBReady = false;
        } else if (DB.getSQLiteDatabase() == null) {
            Log.i(TAG, "DB.getSQLiteDatabase()=null");
            isDBReady = false;
        } else if (!DB.getSQLiteDatabase().isOpen()) {
            Log.i(TAG, "DB.getSQLiteDatabase() is closed");
            isDBReady = false;
        }

        // open a new db connection if not ready
        if (!isDBReady) {
            Log.i(TAG, "DB not ready, opening...");
            boolean isOpened = openDB(context.getApplicationContext());
            Log.i(TAG, "DB open=" + isOpened);
            if (!isOpened) {
                Log.i(TAG, "DB failed to open");
                DB = null;
            }
        }
        return DB;
    }

    public static boolean isDbPackaged(Context context) {
        if (mIsDbPackaged == null) {
            try {
                mIsDbPackaged = getDatabaseVersion(context) <= 0;
            } catch (Exception e) {
                mIsDbPackaged = false;
            }
        }
        return mIsDbPackaged;
    }

    public static void setIsDbPackaged(boolean isDbPackaged) {
        mIsDbPackaged = isDbPackaged;
    }

    /**
     * Static database initialization
     *
     * @param context - context of calling activity
     * @return true if a new app version was detected
     */
    public static boolean init(Context context) {
        // indicates if a new App version is detected
        boolean isNewAppVersion = false;

        // check if the user has updated the client app
        if (Database.isNewAppUpdate()) {
            // update app version saved in global prefs
            Database.saveNewVersion();

            // delete all databases
            Database.deleteAllDatabases(context);
            Model.clearCurrentPid(); // Needed to clear old pid. be careful with automatic initDb features

            // clear cached files flag on app update
            PrefsGlobal.getInstance().remove(Model.PREF_CACHED_FILES_COPIED);

            // clear cache files
            clearCacheDir();

            // clear cache prefs
            PrefsCache.getInstance(context).clearPrefsCache();

            // flag that a new app version was detected
            isNewAppVersion = true;
        } else {
            // the first start records the version that later starts compare with
            Database.saveNewVersion();
        }

        String pid = null;

        if (XomoAPI.DEBUG_PID != null) {
            // can be useful for debugging in dev builds
            pid = XomoAPI.DEBUG_PID;
        } // load pid from resources when single db
        else if (!context.getResources().getBoolean(R.bool.CONFIG_multi_db_picker)) {
            pid = context.getString(R.string.pid);
        }
        if (pid != null) {
            Model.setPid(pid);
        }

        // check if the user needs to have a new oauth refresh token
        if (isNewAppVersion && !TextUtils.isEmpty(Sync.getToken())
                && NetworkUtil.isInternetConnected()) {
            // Silent refresh the access token silently if needed.
            Log.d(TAG, "App update token refresh");
            SyncRefreshTokenRequest.run(context, null);
        }

        // reset the last update check time
        Database.resetNewDbChecked(context);

        return isNewAppVersion;
    }

    /**
     * Saves the current application versionCode
     */
    public static void saveNewVersion() {
        // save version code into the global preferences
        PrefsGlobal.getInstance().put(PREFS_LAST_VERSION_CODE, Util.getVersionCode());
    }

    /**
     * @return true if new version detected
     */
    public static boolean isNewAppUpdate() {
        // get last saved version code from global prefs
        int lastVersionCode = PrefsGlobal.getInstance().get(PREFS_LAST_VERSION_CODE, -1);
        // get the current version code
        return lastVersionCode != -1 && lastVersionCode != Util.getVersionCode();
    }

    /**
     * Deletes all local db files for all pids
     *
     * @param context - context of calling activity
     */
    public static void deleteAllDatabases(Context context) {
        File dbFolder = new File(getDatabaseFolder(context));
        if (dbFolder.exists()) {
            FileUtil.delete(dbFolder);
        }
    }

    /**
     * Clears the cache directory. Usually happens on a new app update.
     */
    private static void clearCacheDir() {
        File dir = Controller.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = Controller.getInstance().getCacheDir();
        }
        if (dir.exists()) FileUtil.delete(dir);
    }

    public static String getDatabaseFolder(Context context) {
        return Model.getAppFolder(context) + File.separator + "databases" + File.separator;
    }

    /**
     * Returns database name for current profile object
     *
     * @return database name
     */
    public static String getDatabaseName(Context context) {
        return Model.getPid() + ".sqlite";
    }

    /**
     * Deletes the current database file
     *
     * @param context - context of calling activity
     * @return true if the file was deleted
     */
    public static boolean deleteCurrentDatabase(Context context) {
        File db = new File(getDatabasePath(context));
        return db.delete();
    }

    public static String getDatabasePath(Context context) {
        return getDatabaseFolder(context) + getDatabaseName(context) + "_"
                + PrefsGlobal.getInstance().get(getVersionKey(), 0);
    }

    /**
     * returns a file with the cached db
     *
     * @param context - context of calling activity
     * @return complete path to cached db file
     */
    private static File getCachedDBPathFile(Context context) {
        return new File(getDatabaseFolder(context) + getDatabaseName(context));
    }

    /**
     * Returns database file in data folder. Can be updated.
     *
     * @param context - context of calling activity
     * @return File object of database in data folder
     */
    public static File getDatabasePathFile(Context context) {
        return new File(getDatabasePath(context));
    }

    /**
     * Returns a file with the temporary db to be downloaded
     *
     * @param context - context of calling activity
     * @return file of database to be downloaded
     */
    @SuppressWarnings("WeakerAccess")
    public static File getTempDbPath(Context context) {
        return new File(getDatabasePathFile(context) + ".temp");
    }

    /**
     * Returns a file with the new db to be used on application start
     *
     * @param context - context of calling activity
     * @return database to be read and placed in Database.pathTofile on application start
     */
    @SuppressWarnings("WeakerAccess")
    public static File getNewDbPathFile(Context context) {
        return new File(getDatabasePathFile(context) + ".new");
    }

    /**
     * Gets the version of the database from the database table
     *
     * @param context - context of calling activity
     * @return the version of the database
     */
    public static int getDatabaseVersion(Context context) {
        Cursor c;
        int databaseVersion = 0;
        SqliteDB tmpDB = getDB(context);

        if (tmpDB == null) return databaseVersion;

        try {
            c = tmpDB.query("SELECT db_version FROM info WHERE serial = 1");
            if (c != null) {
                if (c.moveToFirst())
                {
                    databaseVersion = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Database error", e);
        }
        return databaseVersion;
    }

    /**
     * See if an updated Database was downloaded and if it's placed on the correct dir with the correct name,
     * used to check if new Database is available on application start.
     *
     * @param context - context of calling activity
     * @return true if a valid Database is available, false if not
     */
    public static boolean checkDatabaseAvailableAppStart(Context context) {
        boolean dbAvailable = false;
        if (mLock.tryLock()) {
            try {
                File dbFolder = new File(getDatabaseFolder(context));
                // only continue if the database folder exists
                if (dbFolder.exists()) {
                    // check if a new database was previously downloaded
                    File newDbFile = getNewDbPathFile(context);
                    if (newDbFile.exists()) {
                        if (isDbValid(newDbFile)) {
                            Log.i(TAG, "Previous downloaded database was valid");
                            // close database
                            close();
                            // replace old with new
                            File pathToFile = getDatabasePathFile(context);
                            // delete old DB so we dont block the rename
                            if (pathToFile.exists()) {
                                boolean dbDeleted = pathToFile.delete();
                                if (!dbDeleted)
                                    Log.e(TAG, "Could not delete old DB: " + pathToFile);
                            }
                            if (newDbFile.renameTo(pathToFile)) {
                                dbAvailable = true;
                            } else {
                                Log.e(TAG, "Error while replacing DB");
                            }
                        } else {
                            Log.e(TAG, "Previous downloaded database was invalid");
                        }
                    }
                    // no new database to copy
                    if (!dbAvailable) {
                        // move the cached database into place
                        File cachedDbFile = getCachedDBPathFile(context);
                        // final database file
                        File finalDbFile = getDatabasePathFile(context);
                        // attempts to rename
                        cachedDbFile.renameTo(finalDbFile);
                        // check if the database is in place
                        if (finalDbFile.exists()) {
                            Log.i(TAG, "Database exists: " + finalDbFile);
                            dbAvailable = isDbValid(getDatabasePathFile(context));
                            // remove an invalid database
                            if (!dbAvailable) {
                                finalDbFile.delete();
                            }
                            if (dbAvailable) {
                                Log.i(TAG, "Existing database is valid.");
                            } else {
                                Log.i(TAG, "Existing database is invalid.");
                            }
                        } else {
                            Log.i(TAG, "No database found at " + finalDbFile);
                        }
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
        return dbAvailable;
    }

    /**
     * Open a available database and set it to be used
     *
     * @param context - context of calling activity
     * @return true if the database was opened, false if not
     */
    @UiThread
    public static boolean openAvailableDatabase(Context context) {
        boolean dbOpened = false;
        if (mLock.tryLock()) {
            try {
                boolean isNewDB = false;
                // update database if needed
                File newDbFile = getNewDbPathFile(context);
                File oldDatabase = getDatabasePathFile(context);

                // check if a new database was previously downloaded
                if (newDbFile.exists() && isDbValid(newDbFile)) {
                    // keep a reference of old db name
                    final Set<String> oldDbPaths = new HashSet<>(PrefsGlobal.getInstance().getSharedPrefs()
                            .getStringSet(PREF_OLD_DB_PATHS, new HashSet<String>()));
                    oldDbPaths.add(oldDatabase.getAbsolutePath());
                    PrefsGlobal.getInstance().getSharedPrefs().edit()
                            .putStringSet(PREF_OLD_DB_PATHS, oldDbPaths).apply();

                    // update to the new db version
                    int newDbVersion = PrefsGlobal.getInstance().get(getVersionKey(), 0) + 1;
                    PrefsGlobal.getInstance().put(getVersionKey(), newDbVersion);
                    // set to update new file, rename new file instead of old
                    final File pathToFile = getDatabasePathFile(context);
                    // try to rename
                    boolean renamed = newDbFile.renameTo(pathToFile);
                    if (!renamed) {
                        Log.e(TAG, "openAvailableDatabase: Could not rename: " + newDbFile);
                        // back to the version of the database still in place
                        PrefsGlobal.getInstance().put(getVersionKey(), newDbVersion - 1);
                    } else {
                        // copy was successful
                        isNewDB = true;
                    }
                } else if (newDbFile.exists()) {
                    //the downloaded database file is invalid, cleaning
                    newDbFile.delete();
                }

                File pathToFile = getDatabasePathFile(context);
                URI uri = pathToFile.toURI();
                Log.d(TAG, "openAvailableDatabase: opening " + uri.toString());
                // is current existing db valid ?
                if (pathToFile.exists() && Database.isDbValid(pathToFile)) {
                    // Open DB from cache or updated file
                    dbOpened = Database.openDB(context);
                    if (dbOpened) {
                        // update table
                        new DatabaseAccessRestrictionUpdater().resetTable(isNewDB);
                        // Post open database.
                        Model.postOpenDatabase(context, isNewDB);
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
        return dbOpened;
    }

    /**
     * @param context Context.
     * @return true when a new schedule was downloaded (i.e. when we can trigger a database update)
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isNewDatabaseAvailable(Context context) {
        boolean isNewDBAvailable = Prefs.getInstance()
                .contains(PREF_NEW_DATABASE_AVAILABLE);
        if (isNewDBAvailable) {
            Prefs.getInstance().remove(PREF_NEW_DATABASE_AVAILABLE);
        } else {
            // Verify is a new DB is waiting
            File newDbFilePath = getNewDbPathFile(context);
            if (newDbFilePath.exists() && isDbValid(newDbFilePath)) {
                isNewDBAvailable = true;
            }
        }
        return isNewDBAvailable;
    }

    /**
     * Open local DB and create Data objects used in the whole App
     *
     * @param context - context of calling activity
     * @return true if no failure, false if we fail
     */
    public static boolean openDB(Context context) {
        Log.i(TAG, "Opening database");
        boolean dbOpened = false;
        try {
            // close open DB
            close();
            // open DB, and first construct DB helper
            DB = new SqliteDB();
            DB.open(getDatabasePathFile(context));
            Log.i(TAG, "Database open");
            dbOpened = true;
        } catch (Throwable th) {
            Log.e(TAG + ".openDB()", th.toString());
        }
        return dbOpened;
    }

    /**
     * Hook for closing the database connection; currently does nothing.
     */
    public static void close() {
    }

    /**
     * Checks whether a field exists in a table and logs the ALTER TABLE query needed to add it if missing.
     *
     * @param context - activity context
     */
    private static void checkIfDbFieldExist(Context context, StringBuilder buffer, String tableName, String fieldName) {
        checkIfDbFieldExist(context, buffer, tableName, fieldName, null);
    }

    private static void checkIfDbFieldExist(Context context, StringBuilder buffer, String tableName, String fieldName, String type) {
        if (!SqliteDB.fieldExists(getDB(context), tableName, fieldName)) {
            String alterTableQuery = "ALTER TABLE " + tableName + " ADD " + fieldName + " "
                    + (type == null ? "BOOL DEFAULT NULL" : type) + ";";
            if (buffer.length() == 0) {
                buffer.append("Missing columns (check logs):\n");
                Log.i(TAG, "Some columns are missing, update db:" + "\n");
            }
            buffer.append(tableName).append(".").append(fieldName).append("\n");
            Log.i(TAG, alterTableQuery);
        }
    }

    /**
     * Method to show detailed information about Update Database. This method in our case is called when we believe
     * that Full Update Database should be done. Meaning that local Database is very old.
     *
     * @param context - Context where method is used
     * @param l       - OnModelInitializeListener that will handle user actions
     */
    public static void fullDBDownloadAvailable(final Context context, final OnModelInitializeListener l) {
        if (NetworkUtil.isWifiNetwork(context)
                && Settings.getBoolean("CONFIG_skip_download_db_dialog_on_wifi", true)
                || isDbPackaged(context)) {
            boolean firstDownload = false;
            if (getDatabaseVersion(context) == 0) {
                firstDownload = true;
            }
            downloadDb(context, firstDownload, l);
        } else if (l != null) {
            Database.stopDatabaseStatusDownloading();
            l.promptDownloadDatabase();
        }
    }

    /**
     * Shows a prompt to the user with the option to download the database
     *
     * @param context - Context where method is used
     * @param l       - OnModelInitializeListener that will handle user actions
     */
    public static void promptDatabaseDownload(final Context context, final OnModelInitializeListener l) {
        // get last time the prompt was skipped
        long lastPromptSkipped = Prefs.getInstance()
                .get(PREF_LAST_DB_UPDATE_PROMPT_SKIPPED, 0L);

        // get min interval in ms
        long minMSBetweenPrompt = Settings.getInt("CONFIG_db_download_prompt_interval", MAX_DB_UPDATE_PROMPT_SKIPPED_MINUTES) * 60000L;

        // if interval not elapsed, skip prompt
        if (lastPromptSkipped != 0 && System.currentTimeMillis() - lastPromptSkipped <= minMSBetweenPrompt) {
            Log.i(TAG, "DB update prompt automatically skipped (was skipped by user less than 4 hours ago)");
            return;
        }

        AlertDialog.Builder alert_builder;

        alert_builder = new AlertDialog.Builder(context);
        alert_builder.setMessage(R.string.schedule_update_available);

        final AlertDialog updatePrompt = alert_builder.create();
        // Set positive button
        updatePrompt.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.download), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsUtils.getInstance().trackEvent("Schedule Update", "Db Download", "downloadYes", 0);
                Database.downloadDb(context, false, l);
            }
        });
        // set negative button
        updatePrompt.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.skip), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsUtils.getInstance().trackEvent("Schedule Update", "Db Download", "downloadNo", 0);
                // Save last prompt skipped
                Prefs.getInstance().put(PREF_LAST_DB_UPDATE_PROMPT_SKIPPED, System.currentTimeMillis());
            }
        });

        updatePrompt.show();
    }

    /**
     * Checks for a complete database update, when db changed file not available
     *
     * @param context - Context where method is used
     * @param l       - OnModelInitializeListener that will handle user actions
     */
    public static void checkFullDbUpdate(final Context context, final OnModelInitializeListener l) {
        XomoAPI.dbVersionAsync(context, Model.getPid(), Model.getCID(context), new OnStringListener() {
            @Override
            public void onStringReady(boolean haveString, String version, boolean onNewThread) {
                boolean needsUpdate = false;
                try {
                    Log.i(TAG, "Database version from server: " + version);
                    int serverDBVersion = Integer.parseInt(version);
                    int ourDBVersion = Database.getDatabaseVersion(context);
                    Log.i(TAG, "Local version: " + Integer.toString(ourDBVersion));

                    if (ourDBVersion < serverDBVersion) {
                        needsUpdate = true;
                    } else {
                        needsUpdate = false;
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "checkFullDbUpdate()", t);
                }
                if (needsUpdate) {
                    fullDBDownloadAvailable(context, l);
                } else {
                    Database.stopDatabaseStatusDownloading();
                }
            }
        });

    }

    public static boolean isDbValid(File fileToValidate) {
        boolean isDbValid;
        SqliteDB tmpDB = new SqliteDB();
        try {
            Log.d(TAG, "Opening db for validity check...");
            tmpDB.open(fileToValidate);
            tmpDB.query("SELECT * FROM info").close();
            Cursor cursorPragma = tmpDB.query("PRAGMA QUICK_CHECK");
            cursorPragma.moveToFirst();
            String isPragmaOk = cursorPragma.getString(0);
            isDbValid = TextUtils.equals(isPragmaOk, "ok");
            Log.d(TAG, "DB valid=" + isPragmaOk);
            cursorPragma.close();
            Log.d(TAG, "Closing db for validity check...");
            tmpDB.close();
        } catch (Throwable th) {
            Log.e(TAG + "isDbValid( " + fileToValidate + " )", th.toString());
            tmpDB.close();
            isDbValid = false;
        }
        return isDbValid;
    }

    /**
     * Check if enough space is left on the device. Otherwise the download fails without notification
     *
     * @return true if at least 100Mb are free on SD card or 60 on internal, false if we don't have space
     */
    private static boolean isEnoughFreeSpaceAvailable() {
        boolean result = false;
        long bytesRequired;
        File folder = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            folder = null;
            // The minimum space needed in bytes
            bytesRequired = 100 * 1024 * 1024;
            try {
                folder = Environment.getExternalStorageDirectory();
            } catch (IllegalArgumentException e) {
                folder = null;
            }
        } else {
            bytesRequired = 60 * 1024 * 1024;
            folder = Environment.getDataDirectory();
        }

        if (folder != null) {
            StatFs stat = new StatFs(folder.getPath());

            // might be needed
            stat.restat(folder.getAbsolutePath());

            long block = Reflect.getBlockSize(stat);
            long available = Reflect.getAvailableBlocks(stat);// available on
            // sdcard
            long available_space = available * block;
            if (available_space > bytesRequired) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Check for a Database update and download it if available, and handle the schedule update notification
     *
     * @param context - Context where method is used
     * @param l       - OnModelInitializeListener that will handle user actions
     */
    public static void checkForUpdate(final Context context, final OnModelInitializeListener l) {
        if (isDatabaseDownloading()) {
            String downloadPath = XomoAPI.db_content_uri(context, Model.getPid(), Model.getCID(context), true);

            FileDownloader currentTask = FileDownloader.getFileDownloaderTask(downloadPath);
            if (currentTask != null) {
                currentTask.addFileDownloadingListener(getOnDatabaseDownloadingListener(l));
                currentTask.setOnFinishListener(getOnDatabaseDownloadFinishListener(context, false, l));
            }

            // Schedule update is already downloading, nothing more to do here
            return;
        } else {
            Database.setDatabaseStatusDownloading();

            // Check if no new database waiting to replace the old one
            boolean noNewDBWaiting = noNewDbWaiting(context);

            // check if there is time elapsed to check again
            boolean isTimeElapsed = checkIfTimeElapsedForDBCheck(context);

            if (isTimeElapsed && noNewDBWaiting) {
                Log.i(TAG, "Checking for update...");

                // set last update checked now
                setNewDbChecked(context);

                if (!NetworkUtil.isInternetConnected()) {
                    Database.stopDatabaseStatusDownloading();
                    l.onDatabaseDownloadError(context.getString(R.string.discover_click_to_retry));
                    return;
                }

                // check if we have a changelist url
                String changeListUri = XomoAPI.dbChangelistUri(context, Model.getPid(), Model.getCID(context), getDatabaseVersion(context));
                if (changeListUri.equals("")) {
                    // no changelist url, so no incremental update is possible
                    checkFullDbUpdate(context, l);
                    return;
                }
                // Check if changelist is available and update DB incrementally
                XomoAPI.dbChangeListAsync(context, Model.getPid(), Model.getCID(context),
                        getDatabaseVersion(context), new OnStringListener() {
                            @Override
                            public void onStringReady(boolean haveString, final String incremental, final boolean onNewThread) {
                                try {
                                    if ("DO NOTHING".equals(incremental)
                                            || "-1".equals(incremental)) {
                                        // changelist won't do anything
                                        Log.i(TAG, "No schedule update");
                                        Database.stopDatabaseStatusDownloading();
                                    } else if ("FULL DOWNLOAD".equals(incremental)) {
                                        Log.i(TAG, "Schedule update requires full database download");
                                        fullDBDownloadAvailable(context, l);
                                    } else {
                                        Log.i(TAG, "Incremental schedule update...");

                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                updateDbIncremental(context, incremental, l);
                                            }
                                        };

                                        if (onNewThread) {
                                            r.run();
                                        } else {
                                            Thread t = new Thread(r);
                                            t.start();
                                        }
                                    }
                                } catch (Throwable th) {
                                    Log.e(TAG + ".checkForUpdate()", th.toString());
                                    Database.stopDatabaseStatusDownloading();
                                }
                            }
                        });

            } else {
                Database.stopDatabaseStatusDownloading();
            }
        }
    }

    /**
     * Forcefully clear the last time checked flag
     */
    public static void clearDBTimeCheck() {
        PrefsCache.getInstance().put(DB_PREFS_KEY_LASTCHECKUPDATE, 0L);
    }

    /**
     * Check if time elapsed to check for database updates again
     *
     * @return true if more than {@value #DEFAULT_DB_UPDATE_CHECK_DELAY_SEC} or not checked before, false if not
     */
    private static boolean checkIfTimeElapsedForDBCheck(Context context) {
        int dbCheckDelayMilis = Settings.getInt("CONFIG_database_check_min_delay_seconds", DEFAULT_DB_UPDATE_CHECK_DELAY_SEC) * 1000;
        // Update the database only if more than {@value #DEFAULT_DB_UPDATE_CHECK_DELAY_SEC} since last check
        return System.currentTimeMillis() > PrefsCache.getInstance(context).get(DB_PREFS_KEY_LASTCHECKUPDATE, 0L) + dbCheckDelayMilis;
    }

    /**
     * Verify is now new Database is waiting for be updated
     *
     * @param context
     * @return true if not new Database is available, false if a new Database is available
     */
    private static boolean noNewDbWaiting(Context context) {
        File newDbFile = getNewDbPathFile(context);
        return !newDbFile.exists() || !isDbValid(newDbFile);
    }

    /**
     * Downloads the current cached database and update database if its valid
     *
     * @param context          Activity context
     * @param isFirstDbRequest is called as first database request
     * @param listener         set progress listener to update progress
     */
    public static void downloadDb(final Context context, boolean isFirstDbRequest, final OnModelInitializeListener listener) {
        Log.i(TAG, "downloadDb(): first db download? " + isFirstDbRequest);
        if (!isFirstDbRequest) {
            Database.setDatabaseStatusDownloading();
        }

        if (!NetworkUtil.isInternetConnected()) {
            if (isFirstDbRequest && listener != null) {
                String message = context.getString(R.string.internet_connection_required_schedule);
                listener.onDatabaseDownloadError(message);
            }

            Database.stopDatabaseStatusDownloading();
            return;

        }

        // Saves the time the download was requested
        setNewDbChecked(context);

        // Verify if is a first download and there is no space enough
        // to try a download
        if (isFirstDbRequest && !isEnoughFreeSpaceAvailable()) {

            if (listener != null) {
                String message = context.getString(R.string.could_not_download_database_free_space);
                listener.onDatabaseDownloadError(message);
            }

            Database.stopDatabaseStatusDownloading();
            return;
        }

        OnProgressListener onDatabaseDownloadingListener = getOnDatabaseDownloadingListener(listener);
        OnFinishListener onDatabaseDownloadFinishListener = getOnDatabaseDownloadFinishListener(context, isFirstDbRequest, listener);
        String downloadPath = XomoAPI.db_content_uri(context, Model.getPid(), Model.getCID(context), true);

        FileDownloader currentTask = FileDownloader.getFileDownloaderTask(downloadPath);
        if (currentTask != null) {
            currentTask.addFileDownloadingListener(onDatabaseDownloadingListener);
            currentTask.setOnFinishListener(onDatabaseDownloadFinishListener);
        } else {
            // delete any previous temp db
            boolean didDelete = getTempDbPath(context).delete();
            if (!didDelete) Log.i(TAG, "downloadDb: Did not delete temp db");

            mLock.lock();
            try {
                XomoAPI.dbContentAsync(context, Model.getPid(), Model.getCID(context), true,
                        onDatabaseDownloadingListener, onDatabaseDownloadFinishListener);
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Builds an OnProgressListener that will be called every time the
     * download of the database file progresses
     *
     * @param listener
     * @return OnProgressListener for database downloading
     */
    private static OnProgressListener getOnDatabaseDownloadingListener(
            final OnModelInitializeListener listener) {
        return new OnProgressListener() {
            public void onProgressChange(long completedSize, long fileSize) {
                if (listener != null) {
                    listener.setDatabaseDownloadProgress((int) (completedSize * 100 / fileSize));
                }
            }
        };
    }

    /**
     * Moves a file to another file
     *
     * @param source source file
     * @param dest   destination file
     */
    public static boolean copyDb(File source, File dest) {
        return source.renameTo(dest);
    }

    /**
     * Builds an OnFinishListener to be executed once the database download finishes
     *
     * @param context          Activity context
     * @param isFirstDbRequest is first db request
     * @return OnFinishListener that moves the temporary db to the new db file
     */
    private static OnFinishListener getOnDatabaseDownloadFinishListener(final Context context, final boolean isFirstDbRequest, final OnModelInitializeListener onModelInitializeListener) {
        return new OnFinishListener() {
            public void onFinish(final Boolean success) {
                Handler handle = new Handler(Looper.getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean newDBValid = false;
                        if (success) {
                            mLock.lock();
                            try {
                                File fileSource = getTempDbPath(context);
                                File destinationFile = getNewDbPathFile(context);
                                newDBValid = copyDb(fileSource, destinationFile);

                                if (onModelInitializeListener != null) {
                                    if (newDBValid) {
                                        // Set Database ready!
                                        onModelInitializeListener.onNewDatabaseReady();
                                    } else if (isFirstDbRequest) {
                                        onModelInitializeListener.onDatabaseDownloadError("Schedule not valid");
                                    }
                                }
                            } finally {
                                mLock.unlock();
                            }
                        } else {
                            if (onModelInitializeListener != null && isFirstDbRequest) {
                                onModelInitializeListener.onDatabaseDownloadError(context.getString(R.string.schedule_update_database_error));
                            }
                        }

                        // clear last db update check if we failed
                        if (!newDBValid) {
                            resetNewDbChecked(context);
                        }

                        Database.stopDatabaseStatusDownloading();
                    }
                });

            }
        };
    }

    /**
     * Set the last time a new Database was requested
     *
     * @param context
     */
    private static void setNewDbChecked(Context context) {
        PrefsCache.getInstance().put(DB_PREFS_KEY_LASTCHECKUPDATE, System.currentTimeMillis());
    }

    /**
     * Set the value of the the last update check to 0
     *
     * @param context
     */
    private static void resetNewDbChecked(Context context) {
        PrefsCache.getInstance().put(DB_PREFS_KEY_LASTCHECKUPDATE, 0L);
    }

    /**
     * Executes database update, parsing input string with transaction pool
     *
     * @param context  Context of application
     * @param incremental Incremental update query
     */
    public static void updateDbIncremental(final Context context, String incremental, OnModelInitializeListener l) {
        String[] sep = incremental.split("\n*;;;;;\n*"); // separate all transactions

        boolean success = false;
        getDB(context).beginTransaction(); // wrap all queries in one transaction
        int originalDBVersion = -1;
        try {
            // log current databae version
            originalDBVersion = Database.getDatabaseVersion(context);
            int max = sep.length;
            int i = 1;

            for (String transaction : sep) {
                if (l != null) {
                    l.setDatabaseDownloadProgress(i * 100 / max);
                    i++;
                }
                if (!TextUtils.isEmpty(transaction))
                    getDB(context).execSQL(transaction);
            }
            getDB(context).setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Error while executing incremental database update (query, current=" + originalDBVersion + ")");
        } finally {
            try {
                getDB(context).endTransaction();
            } catch (IllegalStateException exception) {
                Log.e(TAG, "Error while executing incremental database update (endTransaction, current=" + originalDBVersion + ")");
            }
        }

        if (success) {
            Log.i(TAG, "Incremental schedule update successful");

            // post open
            Model.postOpenDatabase(context, true);
            // set update not active anymore
            Database.stopDatabaseStatusDownloading();

            // notify ready
            if (l != null) {
                l.onNewDatabaseReady();
            }
        } else {
            // update failed, making full download
            if (l != null) {
                l.onDatabaseDownloadError("Incremental update skipped");
            }
            fullDBDownloadAvailable(context, l);
        }
    }

    /**
     * @return true is DB already loaded
     */
    public static boolean isDBOpened() {
        return DB != null && DB.getSQLiteDatabase() != null
                && DB.getSQLiteDatabase().isOpen();
    }
}
