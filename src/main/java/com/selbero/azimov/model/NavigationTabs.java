package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's navigation tabs, the top-level screens of the home: the navs of the content table
 * "navigation_tab" (nav, sort_order), read from the open content database when first asked for;
 * reset when another database opens so that they are read again.
 */
public class NavigationTabs {

    private static final String TAG = "NavigationTabs";

    private static NavigationTabs sInstance;

    private List<Nav> mNavs;

    private NavigationTabs() {
    }

    public static synchronized NavigationTabs getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationTabs();
        }
        return sInstance;
    }

    public static synchronized void resetInstance() {
        sInstance = null;
    }

    /** The tabs' navs in their order; empty while no database is open. */
    public synchronized List<Nav> getNavs() {
        if (mNavs == null && Database.isDBOpened()) {
            List<Nav> navs = new ArrayList<>();
            Cursor c = null;
            try {
                c = Database.getDB().query("SELECT nav FROM navigation_tab ORDER BY sort_order, serial");
                while (c.moveToNext()) {
                    navs.add(new Nav(c.getString(0)));
                }
                mNavs = Collections.unmodifiableList(navs);
            } catch (RuntimeException e) {
                Log.e(TAG, "getNavs", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return (mNavs == null) ? Collections.<Nav>emptyList() : mNavs;
    }
}
