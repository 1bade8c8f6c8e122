package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a details page, a row of the content database's details_display_tab table.
 */
public class DetailsDisplayTab {

    private final long mSerial;
    private final String mName;

    public DetailsDisplayTab(long serial, String name) {
        mSerial = serial;
        mName = name;
    }

    /** The tabs of a details type in their order (none when the type configures none). */
    public static List<DetailsDisplayTab> getTabs(String detailsType) {
        List<DetailsDisplayTab> tabs = new ArrayList<>();
        if (!Database.isDBOpened()) {
            return tabs;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT serial, name FROM details_display_tab"
                    + " WHERE details_display_type = ? ORDER BY sort_order, serial", new String[]{detailsType});
            while (c.moveToNext()) {
                tabs.add(new DetailsDisplayTab(c.getLong(0), c.getString(1)));
            }
        } catch (RuntimeException e) {
            Log.e("DetailsDisplayTab", "tabs of " + detailsType, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tabs;
    }

    /** The tab of the object's details type that holds a section of that style, -1 for none. */
    public static long getSerialByStyle(DataObject dataObject, DetailsDisplay.EStyle style) {
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT details_display_tab_ref FROM details_display"
                    + " WHERE details_display_type = ? AND style = ? AND details_display_tab_ref IS NOT NULL"
                    + " ORDER BY sort_order, serial LIMIT 1", new String[]{dataObject.getDetailsDisplayType(), style.name()});
            return c.moveToFirst() ? c.getLong(0) : -1;
        } catch (RuntimeException e) {
            Log.e("DetailsDisplayTab", "tab of " + style, e);
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public long getSerial() {
        return mSerial;
    }

    public String getName() {
        return mName;
    }
}
