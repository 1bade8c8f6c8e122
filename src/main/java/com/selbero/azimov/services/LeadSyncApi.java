/*
 * Syncs the user's leads table with the platform's leads endpoint in both directions. syncLeads
 * sends the rows with synchronised = 0, and on a successful reply store applies everything in one
 * transaction: the server ids go onto the sent rows, the server's leads overwrite or add synced
 * rows, synced rows the server no longer lists are deleted, and then BadgeUpdate is posted.
 * mSyncing and mSyncAgain, guarded by the instance lock, make calls that overlap a running sync
 * collapse into one follow-up run. lastSyncTime reads the preference key that is passed to the
 * request.
 */
package com.selbero.azimov.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Syncs the user's leads with the leads endpoint: sends the leads changed here (new, edited,
 * deleted) and takes the server's list of the user's leads; then posts BadgeUpdate.
 */
public class LeadSyncApi {

    private static final String TAG = "LeadSyncApi";
    private static final String PREF_LEADS_SYNC_LAST_TIMESTAMP = "PREF_LEADS_SYNC_LAST_TIMESTAMP";
    /**
     * These columns are sent, stored from the reply, and compared in store's unchanged check, so a
     * column added here takes part in all three.
     */
    private static final String[] FIELDS = {"attendee_ref", "name", "company", "email", "phone", "notes"};

    private static LeadSyncApi INSTANCE;

    /**
     * Both flags are guarded by the instance lock. Any number of calls made during a running sync
     * set mSyncAgain once and cause a single follow-up sync.
     */
    private boolean mSyncing;
    private boolean mSyncAgain;

    public static synchronized LeadSyncApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LeadSyncApi();
        }
        return INSTANCE;
    }

    /**
     * @return the time of the last successful sync, null when there was none
     */
    @Nullable
    public Date lastSyncTime() {
        String utc = Prefs.getInstance().get(PREF_LEADS_SYNC_LAST_TIMESTAMP, null);
        return utc == null ? null : DateUtil.datetime_from_utc(utc);
    }

    /**
     * Starts a sync; one asked for while another runs follows it, so a lead is never sent twice.
     */
    public void syncLeads() {
        if (!EbApiEndpoint.leads.isEnabled()) {
            return;
        }
        synchronized (this) {
            if (mSyncing) {
                mSyncAgain = true;
                return;
            }
            mSyncing = true;
        }
        final JSONObject body = new JSONObject();
        try {
            // If reading fails, the body has no "leads" and the request still goes out. store then
            // gets a null sent array and only applies the reply.
            body.put("leads", unsynchronised());
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "Could not read the leads to send", e);
        }
        EbApiRequest.with(EbApiEndpoint.leads)
                .withJSONObject(body)
                .withLastSuccessfulTimestampPrefKey(PREF_LEADS_SYNC_LAST_TIMESTAMP)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        if (success) {
                            try {
                                // The same body is passed on, so store sees exactly the leads and
                                // local ids that were sent.
                                store(body.optJSONArray("leads"), result);
                                BusProvider.post(new BadgeUpdate());
                            } catch (JSONException | RuntimeException e) {
                                Log.e(TAG, "Could not store the synced leads", e);
                            }
                        }
                        boolean again;
                        // The flags are cleared on failure as well, so a failed request never
                        // blocks later syncs.
                        synchronized (LeadSyncApi.this) {
                            mSyncing = false;
                            again = mSyncAgain;
                            mSyncAgain = false;
                        }
                        if (again) {
                            syncLeads();
                        }
                    }
                })
                .startRequest();
    }

    /** The leads changed here since the last sync: their fields, server id and active flag. */
    private JSONArray unsynchronised() throws JSONException {
        JSONArray leads = new JSONArray();
        Cursor c = UserData.getInstance().getdb().rawQuery("SELECT * FROM " + Lead.TABLE_NAME
                + " WHERE synchronised = 0", null);
        try {
            while (c.moveToNext()) {
                JSONObject lead = new JSONObject();
                // local_id is the key of the reply's "ids" map. A null column, such as
                // original_serial of a lead created here, is left out of the JSON, because
                // org.json drops null values.
                lead.put("local_id", c.getLong(c.getColumnIndexOrThrow("_id")));
                lead.put("id", c.getString(c.getColumnIndexOrThrow("original_serial")));
                // An inactive row is a lead deleted here; it stays in the table until a successful
                // sync removes it.
                lead.put("active", c.getInt(c.getColumnIndexOrThrow("active")) == 1);
                for (String field : FIELDS) {
                    lead.put(field, c.getString(c.getColumnIndexOrThrow(field)));
                }
                leads.put(lead);
            }
        } finally {
            c.close();
        }
        return leads;
    }

    /**
     * Marks the sent leads synced (with the ids the server gave them; deleted ones go), then makes
     * the synced leads here those of the reply. Leads changed during the sync stay to be sent.
     */
    private void store(JSONArray sent, JSONObject reply) throws JSONException {
        SQLiteDatabase db = UserData.getInstance().getdb();
        // If either key is missing, getJSONObject or getJSONArray throws before any change is
        // made, and the leads stay unsynchronised for the next sync.
        JSONObject ids = reply.getJSONObject("ids");
        JSONArray leads = reply.getJSONArray("leads");
        db.beginTransaction();
        try {
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject lead = sent.getJSONObject(i);
                String[] localId = {lead.getString("local_id")};
                // A lead deleted here is removed, whatever the reply says about it.
                if (!lead.getBoolean("active")) {
                    db.delete(Lead.TABLE_NAME, "_id = ?", localId);
                } else if (ids.has(localId[0])) {
                    // the server's id in any case; synced only when not edited since it was sent
                    ContentValues row = new ContentValues();
                    row.put("original_serial", ids.getString(localId[0]));
                    db.update(Lead.TABLE_NAME, row, "_id = ?", localId);
                    StringBuilder unchanged = new StringBuilder("_id = ?");
                    String[] args = new String[FIELDS.length + 1];
                    args[0] = localId[0];
                    for (int f = 0; f < FIELDS.length; f++) {
                        // A null column becomes '' and an absent JSON key gives "" from optString,
                        // so the two match. For example, notes that were null when sent compare
                        // equal. If the name was edited during the request, no row matches, and
                        // the lead keeps synchronised = 0 with its new server id.
                        unchanged.append(" AND IFNULL(CAST(").append(FIELDS[f]).append(" AS TEXT), '') = ?");
                        args[f + 1] = lead.optString(FIELDS[f]);
                    }
                    row.clear();
                    row.put("synchronised", 1);
                    db.update(Lead.TABLE_NAME, row, unchanged.toString(), args);
                }
            }
            Set<String> kept = new HashSet<>();
            for (int i = 0; i < leads.length(); i++) {
                JSONObject lead = leads.getJSONObject(i);
                String[] id = {lead.getString("id")};
                kept.add(id[0]);
                ContentValues row = new ContentValues();
                for (String field : FIELDS) {
                    row.put(field, lead.isNull(field) ? null : lead.getString(field));
                }
                // Only synced rows are overwritten, and a lead is inserted only when no row at all
                // has its id, so a row with pending local edits is neither overwritten nor
                // duplicated.
                if (db.update(Lead.TABLE_NAME, row, "original_serial = ? AND synchronised = 1", id) == 0
                        && !exists(db, id)) {
                    row.put("original_serial", id[0]);
                    row.put("synchronised", 1);
                    db.insert(Lead.TABLE_NAME, null, row);
                }
            }
            // Deletes every synced row whose id the reply does not list, including rows marked
            // synced just above. Unsynchronised rows are kept.
            Cursor c = db.rawQuery("SELECT _id, original_serial FROM " + Lead.TABLE_NAME
                    + " WHERE synchronised = 1", null);
            try {
                while (c.moveToNext()) {
                    if (!kept.contains(c.getString(1))) {
                        db.delete(Lead.TABLE_NAME, "_id = ?", new String[]{c.getString(0)});
                    }
                }
            } finally {
                c.close();
            }
            // Reached only when no step threw; otherwise endTransaction rolls back every change
            // made in store.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean exists(SQLiteDatabase db, String[] id) {
        // Finds a row with this id whether it is synced or not.
        Cursor c = db.rawQuery("SELECT 1 FROM " + Lead.TABLE_NAME + " WHERE original_serial = ?", id);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
