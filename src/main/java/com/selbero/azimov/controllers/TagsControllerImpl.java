/*
 * Holds one attendee's active tags in memory, loaded from attendee_tag when constructed. addTag
 * and removeTag change the set, and each registered observer gets a fresh copy after every change.
 * saveTags pushes the set through the API and, only if the request succeeds, replaces the
 * attendee's rows. getAllTagsThatMatch gives a loader for searching all tags by name.
 */
package com.selbero.azimov.controllers;

import android.database.Cursor;
import android.support.v4.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The tags of one attendee (content table attendee_tag) being edited. Saving sends them to the
 * platform's attendee_tags endpoint and, once it took them, keeps them in attendee_tag.
 */
public class TagsControllerImpl implements TagsController {

    private static final String TAG = "TagsControllerImpl";

    private final String mAttendeeSerial;
    /** The active tags by serial, in the order picked. */
    private final Map<String, Tag> mActiveTags = new LinkedHashMap<>();
    private final List<TagObserver> mObservers = new ArrayList<>();

    public TagsControllerImpl(String attendeeSerial) {
        mAttendeeSerial = attendeeSerial;
        // With the content database closed, the controller starts with no active tags.
        if (!Database.isDBOpened()) {
            return;
        }
        // Ordered by the attendee_tag row serial, so tags come back in the order they were stored.
        Cursor c = Database.getDB().query("SELECT t.serial, t.name FROM attendee_tag a JOIN tag t ON t.serial = a.tag_ref"
                + " WHERE a.attendee_ref = ? ORDER BY a.serial", new String[]{attendeeSerial});
        try {
            while (c.moveToNext()) {
                Tag tag = new TagImpl(c.getString(0), c.getString(1));
                tag.setActive(true);
                mActiveTags.put(tag.getSerial(), tag);
            }
        } finally {
            c.close();
        }
    }

    @Override
    public Collection<Tag> getActiveTags() {
        return new ArrayList<>(mActiveTags.values());
    }

    @Override
    public void addTag(Tag tag) {
        // Putting a serial that is already present replaces the tag but keeps its place, because a
        // LinkedHashMap keeps the first insertion order.
        mActiveTags.put(tag.getSerial(), tag);
        notifyObservers();
    }

    @Override
    public void removeTag(Tag tag) {
        tag.setActive(false);
        mActiveTags.remove(tag.getSerial());
        notifyObservers();
    }

    private void notifyObservers() {
        // Iterates over a copy so that an observer may register or remove observers from its
        // callback; each observer gets its own copy of the tags.
        for (TagObserver observer : new ArrayList<>(mObservers)) {
            observer.onTagUpdate(getActiveTags());
        }
    }

    @Override
    public void saveTags() {
        final JSONArray serials = new JSONArray();
        for (String serial : mActiveTags.keySet()) {
            // Serials must be numeric. A non-numeric one throws here, the catch below logs it, and
            // nothing is sent.
            serials.put(Long.parseLong(serial));
        }
        // The listener writes its result into this array and releases the latch; the calling
        // thread blocks in await until that happens.
        final boolean[] saved = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            EbApiRequest.with(EbApiEndpoint.attendee_tags).withJSONObject(new JSONObject().put("tags", serials))
                    .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                        @Override
                        public void onJsonObjectReady(boolean success, JSONObject result) {
                            saved[0] = success;
                            done.countDown();
                        }
                    }).startRequest();
            done.await();
            // On failure, or with the database closed, the stored tags are left as they were.
            if (saved[0] && Database.isDBOpened()) {
                Database.getDB().beginTransaction();
                try {
                    // Deletes and then inserts inside one transaction, so the rows end up as
                    // exactly the sent set or, on an error, unchanged.
                    Database.getDB().getSQLiteDatabase().execSQL("DELETE FROM attendee_tag WHERE attendee_ref = ?",
                            new Object[]{mAttendeeSerial});
                    for (int i = 0; i < serials.length(); i++) {
                        Database.getDB().getSQLiteDatabase().execSQL("INSERT INTO attendee_tag (attendee_ref, tag_ref) VALUES (?, ?)",
                                new Object[]{mAttendeeSerial, serials.get(i)});
                    }
                    Database.getDB().setTransactionSuccessful();
                } finally {
                    Database.getDB().endTransaction();
                }
            }
        } catch (Exception e) {
            // Every failure, including an interrupted wait, is only logged, and the caller gets no
            // result.
            Log.e(TAG, "saveTags", e);
        }
    }

    @Override
    public void registerObserver(TagObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void removeObserver(TagObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public Loader<Cursor> getAllTagsThatMatch(String search) {
        // Matches the search text anywhere in the name. The serial is also returned as _id, the
        // column Android's CursorAdapter needs.
        return new SqlCursorLoader(Controller.getContext(), new SqlQuery(
                "SELECT serial AS _id, serial, name FROM tag WHERE name LIKE ? ORDER BY name").sqlArgsAppend("%" + search + "%"));
    }
}
