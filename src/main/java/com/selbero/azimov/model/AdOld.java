package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;

/**
 * Banner ads, old style: the rows of the content table "banner" for a page (a screen's nav
 * path). The provider holds no ads of its own; init() only marks it reset when a new database
 * opens.
 */
public class AdOld {

    private static final String TAG = "AdOld";

    public static final Provider PROVIDER = new Provider();

    private AdOld() {
    }

    /** The banners of the fragment's screen (its nav path); none for a screen without a nav. */
    public static ArrayList<IBanner> getBannersForPage(Context context, Fragment fragment) {
        Nav nav = (fragment instanceof AzimovFragment) ? ((AzimovFragment) fragment).getNav() : null;
        return nav == null ? new ArrayList<IBanner>() : getBannersForPage(context, nav.getPath());
    }

    /** The banners of the page, in their order; none when there is no database. */
    public static ArrayList<IBanner> getBannersForPage(Context context, String page) {
        ArrayList<IBanner> banners = new ArrayList<>();
        if (!Database.isDBOpened()) {
            return banners;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT serial, name, picture_url, link FROM banner WHERE page = ?"
                    + " ORDER BY sort_order", new String[]{page});
            while (c.moveToNext()) {
                banners.add(new Banner(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getBannersForPage " + page, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return banners;
    }

    private static class Banner implements IBanner {
        private final long mSerial;
        private final String mName;
        private final String mPictureUrl;
        private final String mLink;

        Banner(long serial, String name, String pictureUrl, String link) {
            mSerial = serial;
            mName = name;
            mPictureUrl = pictureUrl;
            mLink = link;
        }

        @Override
        public long getSerial() {
            return mSerial;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getPictureUrl() {
            return mPictureUrl;
        }

        @Override
        public String getLink() {
            return mLink;
        }
    }

    /** Marks the ads reset for a newly opened database. */
    public static class Provider {
        private boolean mInitialized;

        /** Forgets what was loaded from the previous database. */
        public synchronized void init() {
            mInitialized = true;
        }

        public synchronized boolean isInitialized() {
            return mInitialized;
        }
    }
}
