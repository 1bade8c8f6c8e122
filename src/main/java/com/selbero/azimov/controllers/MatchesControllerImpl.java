/*
 * Keeps the user's current match list. createMatchesFromJSON filters an array of match entries
 * into mMatches, grouped by the type of the matched object. saveMatchesLocally writes the raw JSON
 * of the kept entries to Prefs, so createMatchesFromLocalCache can rebuild the list by running the
 * same filter again. deleteMatches records keys in a hidden list in Prefs, which every later build
 * consults. A static lock serialises builds and hidden-list changes, and mMatches has its own lock
 * for readers.
 */
package com.selbero.azimov.controllers;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's matches, read from the matches API's answer (entries {type, serial, match: {type,
 * tags}}, the match type already mapped) or from the local copy in the event's Prefs. Entries
 * mapped to "invalid", of objects not in the content database, of other detail display types
 * than the given ones, or hidden by the user are left out; hidden ones stay hidden.
 */
public class MatchesControllerImpl implements MatchesController {

    private static final String TAG = "MatchesControllerImpl";
    private static final String PREF_MATCHES = "MatchesControllerImpl.matches";
    private static final String PREF_HIDDEN = "MatchesControllerImpl.hidden";
    /**
     * Static, so all instances share it, because the hidden list in Prefs is shared and its read,
     * change and write must not interleave.
     */
    private static final Object LOCK = new Object();

    /**
     * Null or empty means no filter on detail display type.
     */
    @Nullable
    private final List<String> mDetailDisplayTypes;
    private final List<Match> mMatches = new ArrayList<>();

    public MatchesControllerImpl(@Nullable List<String> detailDisplayTypes) {
        mDetailDisplayTypes = detailDisplayTypes;
    }

    @Override
    public void createMatchesFromJSON(JSONArray json) {
        synchronized (LOCK) {
            List<String> hidden = read(PREF_HIDDEN);
            // Insertion-ordered, so kinds keep the order in which each first appears: entries sent
            // as session A, attendee B, session C come out as A, C, B.
            Map<String, List<Match>> kinds = new LinkedHashMap<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject entry = json.optJSONObject(i);
                if (entry == null || entry.optJSONObject("match") == null
                        || "invalid".equals(entry.optJSONObject("match").optString("type"))) {
                    continue;
                }
                // The constructor looks up the content object, which is null when no such object
                // exists, and the next check drops it.
                MatchImpl match = new MatchImpl(entry);
                DataObject object = match.getDataObject();
                if (object == null || TextUtils.isEmpty(object.name()) || hidden.contains(match.key())
                        || (mDetailDisplayTypes != null && !mDetailDisplayTypes.isEmpty()
                        && !mDetailDisplayTypes.contains(object.getDetailsDisplayType()))) {
                    continue;
                }
                // the matches of one kind (attendees, sessions) stay together, in the order sent
                if (!kinds.containsKey(object.getType())) {
                    kinds.put(object.getType(), new ArrayList<Match>());
                }
                kinds.get(object.getType()).add(match);
            }
            // The list is replaced as a whole under its own lock, so getMatches never sees a
            // half-built list.
            synchronized (mMatches) {
                mMatches.clear();
                for (List<Match> kind : kinds.values()) {
                    mMatches.addAll(kind);
                }
            }
        }
    }

    @Override
    public void saveMatchesLocally() {
        // Only entries that passed the filters are saved, as sent, so a reload from this copy is
        // filtered again against the current hidden list and database.
        JSONArray json = new JSONArray();
        synchronized (mMatches) {
            for (Match match : mMatches) {
                json.put(((MatchImpl) match).mJson);
            }
        }
        Prefs.getInstance().put(PREF_MATCHES, json.toString());
    }

    @Override
    public void createMatchesFromLocalCache() {
        try {
            // A missing preference reads as an empty array, which clears the list. Unparseable
            // text is logged and leaves the list as it was.
            createMatchesFromJSON(new JSONArray(Prefs.getInstance().get(PREF_MATCHES, "[]")));
        } catch (JSONException e) {
            Log.e(TAG, "local matches", e);
        }
    }

    @Override
    public Collection<Match> getMatches() {
        synchronized (mMatches) {
            // Returns a copy, so callers iterate without holding the lock during a rebuild.
            return new ArrayList<>(mMatches);
        }
    }

    /**
     * Each match must be a MatchImpl. Removal goes by equals, which MatchImpl doesn't override, so
     * these must be the same instances that getMatches returned.
     */
    @Override
    public void deleteMatches(List<Match> matches) {
        synchronized (LOCK) {
            List<String> hidden = read(PREF_HIDDEN);
            for (Match match : matches) {
                hidden.add(((MatchImpl) match).key());
            }
            Prefs.getInstance().put(PREF_HIDDEN, new JSONArray(hidden).toString());
            synchronized (mMatches) {
                mMatches.removeAll(matches);
            }
            // Rewrites the saved copy so that a reload from the local cache starts without the
            // deleted matches.
            saveMatchesLocally();
        }
    }

    /**
     * Reads a preference holding a JSON array of strings. A missing preference gives an empty
     * list; on a parse error it logs and returns what was read before the error.
     */
    private static List<String> read(String pref) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(Prefs.getInstance().get(pref, "[]"));
            for (int i = 0; i < json.length(); i++) {
                list.add(json.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, pref, e);
        }
        return list;
    }

    /**
     * One match: the matched object and the serials of the tags it shares with the user.
     */
    static class MatchImpl implements Match {

        private final JSONObject mJson;
        private final DataObject mDataObject;

        MatchImpl(JSONObject json) {
            mJson = json;
            mDataObject = DataObjectUtil.getObject(json.optString("type"), json.optLong("serial"));
        }

        /**
         * Identifies the entry in the hidden list: type "attendee" and serial 42 give
         * "attendee:42", and a missing serial reads as 0.
         */
        String key() {
            return mJson.optString("type") + ":" + mJson.optLong("serial");
        }

        @Override
        public String getSerial() {
            return String.valueOf(mJson.optLong("serial"));
        }

        @Override
        public Collection<String> getSerials() {
            List<String> serials = new ArrayList<>();
            // Relies on the "match" object that createMatchesFromJSON checks for before building;
            // missing tags give an empty list.
            JSONArray tags = mJson.optJSONObject("match").optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                serials.add(tags.optString(i));
            }
            return serials;
        }

        @Override
        public DataObject getDataObject() {
            return mDataObject;
        }

        @Override
        public String getTitle() {
            // Non-null for every listed match, because entries without an object are dropped
            // before being kept.
            return mDataObject.name();
        }
    }
}
