package com.selbero.azimov.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's friends on the share-my-schedule network as the last sync brought them, in an
 * in-memory database: per friend its network id, name, pictures, the attendee it is (original
 * serial) and whether it shares, and the sessions (event serials) it shares. The friend cursors
 * have the columns _id (the network id), name, thumb_url and pic_url, by name.
 */
public class ShareMyScheduleStore {

    private static final String FRIENDS = "SELECT _id, name, thumb_url, pic_url FROM friend WHERE sharing = ?";
    private static final String BY_NAME = " ORDER BY name COLLATE NOCASE";

    private static ShareMyScheduleStore sInstance;

    private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

    private ShareMyScheduleStore() {
        mDb.execSQL("CREATE TABLE friend (_id TEXT PRIMARY KEY, name TEXT, thumb_url TEXT, pic_url TEXT,"
                + " attendee TEXT, sharing INTEGER)");
        mDb.execSQL("CREATE TABLE friend_session (friend TEXT, event_serial INTEGER)");
    }

    public static synchronized ShareMyScheduleStore getInstance() {
        if (sInstance == null) {
            sInstance = new ShareMyScheduleStore();
        }
        return sInstance;
    }

    /** Replaces the friends with those of a sync answer (null keeps none). */
    public void setFriends(JSONArray friends) {
        mDb.beginTransaction();
        try {
            mDb.delete("friend", null, null);
            mDb.delete("friend_session", null, null);
            for (int i = 0; friends != null && i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                ContentValues row = new ContentValues();
                for (String column : new String[]{"_id", "name", "thumb_url", "pic_url", "attendee"}) {
                    row.put(column, friend.optString(column.equals("_id") ? "id" : column, null));
                }
                row.put("sharing", friend.optBoolean("sharing"));
                mDb.insert("friend", null, row);
                JSONArray sessions = friend.optJSONArray("sessions");
                for (int j = 0; sessions != null && j < sessions.length(); j++) {
                    ContentValues session = new ContentValues();
                    session.put("friend", friend.optString("id"));
                    session.put("event_serial", sessions.optLong(j));
                    mDb.insert("friend_session", null, session);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public Loader<Cursor> getFriendsWhoShareCursorLoader(Context context) {
        return loader(context, FRIENDS + BY_NAME, "1");
    }

    public Loader<Cursor> getFriendsWhoDontShareCursorLoader(Context context) {
        return loader(context, FRIENDS + BY_NAME, "0");
    }

    /** The friends who share and chose that session. */
    public Loader<Cursor> getFriendsByEventCursorLoader(Context context, long eventSerial) {
        return loader(context, FRIENDS + " AND _id IN (SELECT friend FROM friend_session WHERE event_serial = ?)"
                + BY_NAME, "1", String.valueOf(eventSerial));
    }

    private Loader<Cursor> loader(Context context, final String sql, final String... args) {
        return new CursorLoader(context) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = mDb.rawQuery(sql, args);
                cursor.getCount();
                return cursor;
            }
        };
    }

    /** The attendee the friend is, or null. */
    public Attendee getAttendeeFromSocialId(String socialId) {
        String original = DatabaseUtils.stringForQuery(mDb,
                "SELECT IFNULL(MAX(attendee), '') FROM friend WHERE _id = ?", new String[]{socialId});
        List<Long> serials = DataObject.getSerialsFromOriginalSerials(Attendee.TYPE, Collections.singletonList(original));
        return serials.isEmpty() ? null : new Attendee(serials.get(0));
    }

    /** The friend's name, "" for an unknown friend. */
    public String getFriendName(String socialId) {
        return DatabaseUtils.stringForQuery(mDb, "SELECT IFNULL(MAX(name), '') FROM friend WHERE _id = ?",
                new String[]{socialId});
    }

    /** The sessions (event serials) the friend shares. */
    public Long[] getFriendSessions(String socialId) {
        List<Long> sessions = new ArrayList<>();
        Cursor c = mDb.rawQuery("SELECT event_serial FROM friend_session WHERE friend = ?", new String[]{socialId});
        while (c.moveToNext()) {
            sessions.add(c.getLong(0));
        }
        c.close();
        return sessions.toArray(new Long[sessions.size()]);
    }
}
