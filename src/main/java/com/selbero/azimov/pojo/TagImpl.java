/*
 * Holds a tag's serial and, when the constructor is given none, loads its name from the database's
 * tag table on the first request.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.Log;

/**
 * A tag of the content database's "tag" table; its name is read the first time it is asked for.
 */
public class TagImpl implements Tag {

    private final String mSerial;
    private String mName;

    public TagImpl(String serial) {
        mSerial = serial;
    }

    @Override
    public String getSerial() {
        return mSerial;
    }

    @Override
    public synchronized String getName() {
        // The query runs only while the database is open. If the database is closed or the query
        // throws, mName stays null, so a later call tries again. A serial with no row caches ""
        // and is not queried again.
        if (mName == null && Database.isDBOpened()) {
            Cursor c = null;
            try {
                c = Database.getDB().query("SELECT name FROM tag WHERE serial = ?", new String[]{mSerial});
                mName = c.moveToFirst() ? c.getString(0) : "";
            } catch (RuntimeException e) {
                Log.e("TagImpl", "name of tag " + mSerial, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return mName == null ? "" : mName;
    }

    private boolean mActive;

    public TagImpl(String serial, String name) {
        mSerial = serial;
        mName = name;
    }

    @Override
    public void setActive(boolean active) {
        mActive = active;
    }
}
