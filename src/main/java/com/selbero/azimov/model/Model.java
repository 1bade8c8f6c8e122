/*
 * Holds process-wide static state and the database start-up sequence. The current pid and its
 * original id are kept in PrefsGlobal, and app and cache folders are chosen between external and
 * internal storage. step1_initDatabaseAndCache runs Database init, a one-time copy of bundled
 * assets and an availability check on a background thread before calling the listener.
 * postOpenDatabase then posts work to the main thread that resets cached settings and singletons,
 * with extra clearing and a bus event when the database was updated. Only afterwards does it start
 * a background thread for reminders, map tiles, push and product tasks.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class Model
{
    private static final String TAG = "Model";

    /**
     * Preference flag set after the first attempt to copy the bundled cache assets, so the copy
     * does not repeat.
     */
    public static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";
    public static final String DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID = "currentPidOriginalId";

    @Deprecated
    public static final Timer TIMER = new Timer();
    public static long nextBannerTime = -1L;
    public static boolean DEBUG_MODE = false;

    public static String getCID(Context context)
    {
        return context.getString(R.string.cid);
    }

    public static boolean isMultiDB()
    {
        return false;
    }

    /**
     * Returns an empty string when no Context is available; otherwise it returns the stored
     * database name, falling back to the pid string resource when none is stored, for example
     * right after clearCurrentPid.
     */
    public static String getPid()
    {
        Context context = Controller.getContext();
        return context != null ? PrefsGlobal.getInstance().get(Database.DB_PREFS_KEY_CURRENT_DB_NAME,
                context.getString(R.string.pid)) : "";
    }

    public static void setPid(String s)
    {
        PrefsGlobal.getInstance().put(Database.DB_PREFS_KEY_CURRENT_DB_NAME, s);
    }

    public static void setPidOriginalId(String originalId)
    {
        PrefsGlobal.getInstance().put(DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID, originalId);
    }

    public static String getPidOriginalId()
    {
        return PrefsGlobal.getInstance().get(DB_PREFS_KEY_CURRENT_PID_ORIGINAL_ID, "");
    }

    /**
     * Force a later call to {@link #getPid()} to force the file containing current database
     * to be reloaded rather than re-use the one loaded this session
     */
    public static void clearCurrentPid()
    {
        PrefsGlobal.getInstance().remove(Database.DB_PREFS_KEY_CURRENT_DB_NAME);
    }

    private static String sAppFolder;

    /**
     * Computed once and cached in a static: the external files dir when external storage qualifies
     * and the call returns non-null, the internal files dir otherwise. The result has no trailing
     * separator, unlike getAppCacheFolder.
     */
    public static String getAppFolder(Context context)
    {
        if (sAppFolder == null)
        {
            if (isExternalStorageAvailable())
            {
                File f = context.getExternalFilesDir(null);
                if (f != null)
                {
                    sAppFolder = f.toString();
                }
            }
            if (TextUtils.isEmpty(sAppFolder))
            {
                sAppFolder = context.getFilesDir().toString();
            }
        }
        return sAppFolder;
    }

    public static String getAppCacheFolder(Context context)
    {
        // Not cached, so it follows the current storage state on every call; the returned path
        // always ends with File.separator.
        return isExternalStorageAvailable() && context.getExternalCacheDir() != null ? context.getExternalCacheDir().toString() + File.separator
                : context.getCacheDir().toString() + File.separator;
    }

    private static boolean isExternalStorageAvailable()
    {
        // A mounted state alone is not enough: two device product names are excluded as well.
        boolean available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        available &= !Build.PRODUCT.equals("volantis");
        available &= !Build.PRODUCT.startsWith("htc_him");
        // external storage is not used on arm64 devices
        if (Reflect.isApiLevelAtLeast(21))
        {
            available &= !ArrayUtil.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a");
        }
        return available;
    }

    public static void step1_initDatabaseAndCache(final Context context,
            final Database.OnModelInitializeListener onModelInitializeListener)
    {
        // The listener is called on this new worker thread, not on the caller's thread. Database
        // is initialised before assets are copied into its folder, and the availability check runs
        // last so it sees any copied files.
        new Thread(new Runnable()
        {
            public void run()
            {
                Database.init(context);
                copyAssetsCacheToDevice(context);
                boolean isDatabaseReadyToUse = Database.checkDatabaseAvailableAppStart(context);
                onModelInitializeListener.databaseAvailableLocally(isDatabaseReadyToUse);

            }
        }).start();
    }

    /**
     * Two independent steps: cache assets go through FileCache once, guarded by a preference flag,
     * and bundled databases are copied only when the database folder is missing.
     */
    private static void copyAssetsCacheToDevice(Context context)
    {
        AssetManager assetManager = context.getAssets();
        // if flag to copy cache files is false, copy files
        if (!PrefsGlobal.getInstance().get(PREF_CACHED_FILES_COPIED, false))
        {
            InputStream in;
            try
            {
                String[] files = assetManager.list("cache");
                FileCache fileCache = FileCache.getInstance();
                for (String filename : files)
                {
                    in = assetManager.open("cache/" + filename);

                    // Add the file to the cache
                    fileCache.addDatFileToCache(filename, in);
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }
            // The flag is set even after an IOException, so a failed copy is not retried on later
            // starts.
            PrefsGlobal.getInstance().put(PREF_CACHED_FILES_COPIED, true);
        }

        // copy the bundled databases if the database folder does not exist yet
        String dbDirectory = Database.getDatabaseFolder(context);
        // Destination paths are built by appending the file name directly, so getDatabaseFolder
        // must return a path ending with a separator. An existing folder, even an empty one, skips
        // the copy.
        File f = new File(dbDirectory);
        if (!f.exists())
        {
            InputStream in;
            try
            {
                String[] files = assetManager.list("databases");
                if (f.mkdirs())
                {
                    for (String filename : files)
                    {
                        File destinationFile = new File(dbDirectory + filename);
                        in = assetManager.open("databases/" + filename);

                        FileUtil.writeInputToFile(in, destinationFile);
                    }
                }
                else
                {
                    Log.e(TAG, "Could not create db folder: " + f);
                }
            }
            catch (IOException e)
            {
                Log.e("Model.copyAssetsCacheToDevice()", "Failed to copy assets DB", e);
            }
        }
        else
        {
            // If the path exists but is not a directory, mkdirs cannot create it and only the
            // error is logged.
            if (!f.isDirectory() && !f.mkdirs())
            {
                Log.e(TAG, "checkDatabaseAvailableAppStart: Create folder failed: " + f);
            }
        }
    }

    public static void postOpenDatabase(Context context, boolean dbUpdated)
    {
        // All work runs through the main-thread variant, which in turn starts the background
        // variant.
        postOpenDatabaseUIThread(context, dbUpdated);
    }

    /**
     * Runs on a worker thread started at the end of postOpenDatabaseUIThread, after settings and
     * caches were reset. The fresh-boot flag is cleared before reminders are re-added, and only
     * when reminders are enabled.
     */
    private static void postOpenDatabaseBgThread(final Context context)
    {
        // re-add reminders after a fresh boot
        if (Settings.getBoolean("CONFIG_enable_reminders", false)
                && PrefsGlobal.getInstance().get(AlarmReceiver.PREF_FRESH_BOOT, false))
        {
            PrefsGlobal.getInstance().put(AlarmReceiver.PREF_FRESH_BOOT, false);
            EventFavorites.addRemindersOnFreshStart(context);
        }

        // prepare map tiles
        MapRegion.prepareMapTiles(context);
        // update the push service with the current pid
        PushServiceAdapter.getInstance().updatePid();
        // refresh local reminders and calendar items
        AgendaUtil.refreshRemindersAndCalendarItems(context);
        // run product tasks that follow a database update
        Product.getInstance().runAfterDatabaseUpdate();
    }

    /**
     * Empty marker event, posted on the bus only when the opened database was updated.
     */
    public static class OnNewDatabaseOpen
    {

    }

    private static void postOpenDatabaseUIThread(final Context context, final boolean databaseUpdated)
    {
        //Make sure preference settings are initialized from the UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        // Everything inside runs on the main looper. Singletons and caches are cleared on every
        // open; the updated branch clears more and notifies subscribers, and DbInitTaskedFinished
        // is posted in both cases.
        handler.post(new Runnable()
        {
            public void run()
            {
                AttendeeApi.getInstance().attachDB(Controller.getContext(), false);

                PrefsCache.getInstance().clearPrefsCache();
                Settings.initSettings(Controller.getContext());
                Settings.reinitSettingsKVcache();
                Theme.clearCache();
                Event.clearProjection();
                FavConfig.clearInstance();
                AttendeeApi.clearInstance();
                AdOld.PROVIDER.init();
                DateUtil.refreshTimeZoneCache();
                NavigationTabs.resetInstance();
                Reflect.sResourceIds.clear();
                Analytics.getInstance().clearInstance();
                Product.getInstance().getBeaconService().start();

                if (databaseUpdated)
                {
                    DeepMapSettings.clearInstance();
                    HtmlPage.clearCache();
                    BusProvider.getInstance().post(new OnNewDatabaseOpen());
                    // The finish callback does nothing, so the following steps do not wait for the
                    // theme files.
                    Theme.downloadThemeFiles(context, new OnFinishListener()
                    {
                        @Override
                        public void onFinish(Boolean object)
                        {
                        }
                    });

                    ScreenHelper.clear();
                }
                BusProvider.post(new DbInitTaskedFinished());
                // Started last, so background work begins only after all the main-thread resets
                // above have run.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Model.postOpenDatabaseBgThread(context);
                    }
                }).start();
            }
        });

    }

}
