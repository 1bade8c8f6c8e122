package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.FavoriteChange.FavoriteInfo;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the user's favorites with the favorite sync endpoint.
 *
 * Clients with specific favorites to send can use the protected
 * externalSyncJson method.
 */
public class FavoriteSyncApi {
    
    private static final String TAG = "FavoriteSyncApi";

    protected static FavoriteSyncApi INSTANCE;

    protected static final String PREF_FAVORITES_SYNC_LAST_TIMESTAMP = "PREF_FAVORITES_SYNC_LAST_TIMESTAMP";
    protected static final String PREF_FAVORITES_SYNC_VERSION = "PREF_FAVORITES_SYNC_VERSION";

    public boolean mIsSyncing;

    public final String DEFAULT_SCHEDULE_LIST = "schedule_list";
    public final String DEFAULT_INDEX_LIST = "index_list";
    public final String DEFAULT_VENUE_LIST = "venue_list";
    public final String DEFAULT_ATTENDEE_LIST  = "attendee_list";
    
    private final String[] favoriteTypes = new String[]{DEFAULT_SCHEDULE_LIST, DEFAULT_INDEX_LIST, DEFAULT_VENUE_LIST, DEFAULT_ATTENDEE_LIST};

    /**
     * Get the instance
     *
     * @return The api client
     */
    public static FavoriteSyncApi getInstance() {

        // Created on first use by Product, so the product decides which implementation is used.
        // Later calls return that same object.
        if (INSTANCE == null) {
            INSTANCE = Product.getInstance().getFavoriteSyncApi();
        }

        return INSTANCE;

    }

    public boolean isEnabled() {
        return EbApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Sync all favorite types
     *
     * @param onFinishListener the listener to notify when we're done
     */
    public void syncFavorites(OnFinishListener onFinishListener) {

        // When the endpoint is disabled, the listener is still told the sync succeeded, so callers
        // waiting on it carry on.
        if(!isEnabled()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(true);
            }
            
            return;
        }

        VotingConfiguration votingConfiguration = new VotingConfiguration();
        final SyncStrategy strategy;

        // With voting on, only index favorites go out, as "vote_list", filtered by the voting
        // display type. Schedule, venue and attendee favorites are neither sent nor marked synced
        // in that mode.
        if (votingConfiguration.isVotingEnabled()) {
            strategy = new VoteSyncStrategy(votingConfiguration.getVotingDetailsDisplayType());
        } else {
            strategy = new DefaultSyncStrategy();
        }

        // This data structure contains a map of unsynced favorite IDs, keyed by the cursor name of each favorite type
        // i.e an object of this type will look like :
        // {
        //   "schedule_list" : [12,45,67],
        //   "index_list" : [32,67,98]
        // }
        // We use this data once we get a response to the fav sync request let the app know that the favorites
        // are synced locally.

        final Map<String,List<Integer>> unSynchronisedFavoritesIds = new HashMap<String, List<Integer>>();
        final JSONObject jsonObject = new JSONObject();

        // Besides building the payload, this fills unSynchronisedFavoritesIds with the local row
        // ids it included. That must happen before the request, because the response callback uses
        // the map to mark exactly those rows synced.
        JSONObject favorites = strategy.getSyncPayload(unSynchronisedFavoritesIds);

        ApiRequest request = EbApiRequest.with(EbApiEndpoint.favorite_sync);
        
        // Types with no unsynced rows add no key, so an empty object means nothing to send. The id
        // map is then empty too, and the response only brings server state down.
        if(favorites.length() == 0) {

            // NO FAVORITES TO SYNC - SO JUST DO A GET

            request.asGet();
            
        } else {
            
            // Null when no version has been stored yet. JSONObject drops a key put with a null
            // value, so "version" is then left out of the body.
            String version = Prefs.getInstance().get(PREF_FAVORITES_SYNC_VERSION, null);

            try {
                jsonObject.put("version", version);
                jsonObject.put("favorites", favorites);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            request.withJSONObject(jsonObject);
        }

        /*
         * Once we get a successful response from the server, the local DB is updated and the favorite items
         * are marked as synced using the ids list we generated earlier.
         * An OnFavoriteSyncFinished event is then posted to notify that the sync request has completed,
         * even if there was an issue reading the response.
         */
        request

                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject response) {

                        // On failure nothing is marked synced, so the same rows are picked up and
                        // sent again on the next sync.
                        if (success) {

                            strategy.processSyncResponse(response, unSynchronisedFavoritesIds);

                        }

                        // Posted and reported whether or not the request succeeded. Callers must
                        // check the success flag rather than assume the data changed.
                        BusProvider.post(new OnFavoriteSyncFinished(success));
                        
                        if(onFinishListener != null) {
                            onFinishListener.onFinish(success);
                        }

                    }
                })

                .withVersionPrefKey(PREF_FAVORITES_SYNC_VERSION)
                .withLastSuccessfulTimestampPrefKey(PREF_FAVORITES_SYNC_LAST_TIMESTAMP)
                .startRequest();

    }

    protected void sendFavoriteChangeEvent(List<FavoriteInfo> object) {
        BusProvider.post(new FavoriteChange(object, this));
    }

    /**
     * Post a favorite change event to the bus
     * @deprecated
     * @param object the changed object
     * @param active the favorite state
     */
    @Deprecated
    protected void sendFavoriteChangeEvent(DataObject object, int active) {
        BusProvider.post(new FavoriteChange(null, active, object));
    }

    /**
     * Allow clients to control whether or not we'll use the response of the sync to update the local DB
     * @return - should the response to the sync be used to update the local DB or not
     */
    protected boolean useResponse() {
        return true;
    }

    /**
     * Build JSON for a cursor and details the ids of the updated json
     *
     * @param type                      The name of the list
     * @param favorites                 The full favorites object
     * @param unSynchronisedFavorites   unsynced cursor
     * @param unSynchronisedFavoritesIds map of un synced favorite item ids
     */
    protected void buildJSONForCursor(
            String type,
            JSONObject favorites,
            Cursor unSynchronisedFavorites,
            Map<String,List<Integer>> unSynchronisedFavoritesIds) {

        buildJSONForCursor(type, favorites, unSynchronisedFavorites, unSynchronisedFavoritesIds, new MatchAllFilter());
    }

    /**
     * Build JSON for a cursor and details the ids of the updated json, allowing for a filter
     *
     * @param type                      The name of the list
     * @param favorites                 The full favorites object
     * @param unSynchronisedFavorites   unsynced cursor
     * @param unSynchronisedFavoritesIds map of un synced favorite item ids
     * @param favoriteFilter             decides which rows are included
     */
    protected void buildJSONForCursor(
            String type,
            JSONObject favorites,
            Cursor unSynchronisedFavorites,
            Map<String,List<Integer>> unSynchronisedFavoritesIds,
            FavoriteFilter favoriteFilter) {

        try {

            // An empty cursor adds no key for this type. This keeps an all-empty payload at length
            // 0, which is what triggers the GET.
            if (unSynchronisedFavorites.getCount() > 0) {

                JSONArray favoritesArray = new JSONArray();

                while (unSynchronisedFavorites.moveToNext()) {

                    // Cursor columns must be, in order: local row id, object serial, UTC timestamp
                    // string, active flag. The row id is only recorded for marking synced, and the
                    // serial is what gets sent as object_id.
                    int id = unSynchronisedFavorites.getInt(0);
                    long serial = unSynchronisedFavorites.getLong(1);
                    String timestamp = unSynchronisedFavorites.getString(2);
                    int active = unSynchronisedFavorites.getInt(3);
                    
                    // Rows the filter rejects are neither sent nor recorded, so they stay unsynced
                    // locally.
                    if (favoriteFilter.matches(serial)) {

                        //capture the ids in a map
                        if (unSynchronisedFavoritesIds.get(type) == null) {
                            // Sized to the cursor count, the most this type can add.
                            unSynchronisedFavoritesIds.put(type, new ArrayList<Integer>(unSynchronisedFavorites.getCount()));
                        }

                        unSynchronisedFavoritesIds.get(type).add(id);

                        JSONObject favorite = new JSONObject();

                        favorite.put("object_id", serial);
                        // Stored timestamps are UTC strings and are sent in ISO 8601 form.
                        favorite.put("timestamp", DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(timestamp)));
                        favorite.put("value", active);

                        favoritesArray.put(favorite);
                    }
                }

                favorites.put(type, favoritesArray);
            }
        } catch (Exception e) {
            // An error leaves this type's key out of the payload, and its rows unsynced, but does
            // not stop the other types.
            unSynchronisedFavoritesIds.remove(type);
            Log.e(TAG, "Error when building the favorites JSON payload", e);
        } finally {
            // The cursor is closed here on every path, so callers must not use it after this call.
            try { 
                unSynchronisedFavorites.close(); 
            } catch (Exception e) { 
                Log.e(TAG, "buildJSONForCursor close", e); 
            }
        }
    }

    /**
     * If this setting is true, syncing automatically when a user favorites an item is enabled
     * Defaults to true - (opt-out) if not set.
     * @return - feature should be enabled at all
     */
    public boolean isAutoSyncOnFavoriteEnabled() {
        // Reads true when the setting is absent, so the feature is on unless turned off.
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    @NonNull
    protected String[] getFavoriteTypes() {
        return favoriteTypes;
    }

    /**
     * Get the json to sync for an external slave (cloud service etc)
     * @param jsonBuilder allow the client to set the names and types for each group of favorites that will be synced
     */
    protected SyncPackage externalSyncJson(JSONBuilder jsonBuilder) {

        // The package holds the same object the loop fills, so the returned JSON is already
        // complete.
        SyncPackage syncPackage = new SyncPackage();
        JSONObject favorites = new JSONObject();
        syncPackage.setJSON(favorites);

        for (FavoriteObjectType favoriteType : jsonBuilder.getTypes()) {

            Cursor unSynchronisedFavorites = null;
            FavoriteFilter favoriteFilter = new MatchAllFilter();

            // A type with no matching branch gets no cursor but still gets an empty array under
            // its name.
            if (favoriteType.equals(FavoriteObjectType.event)) {
                unSynchronisedFavorites = EventFavorites.getUnSynchronisedExt();
            } else if (favoriteType.equals(FavoriteObjectType.index)) {
                unSynchronisedFavorites = IndexFavorites.getUnSynchronisedExt();
            } else if (favoriteType.equals(FavoriteObjectType.venue)) {
                unSynchronisedFavorites = VenueFavorites.getUnSynchronisedExt();
            } else if (favoriteType.equals(FavoriteObjectType.attendee)) {
                unSynchronisedFavorites = AttendeeFavorites.getUnSynchronisedExt();
            }

            try {

                JSONArray favoritesArray = new JSONArray();

                if (unSynchronisedFavorites != null && unSynchronisedFavorites.getCount() > 0) {

                    while (unSynchronisedFavorites.moveToNext()) {

                        int id = unSynchronisedFavorites.getInt(0);
                        long serial = unSynchronisedFavorites.getLong(1);
                        String timestamp = unSynchronisedFavorites.getString(2);
                        int active = unSynchronisedFavorites.getInt(3);

                        // Ids are collected per type in a set, so the same row id is recorded
                        // once.
                        syncPackage.addUnsyncedId(favoriteType, id);
                        JSONObject favorite = new JSONObject();
                        favorite.put("object_id", serial);
                        favorite.put("timestamp", DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(timestamp)));
                        favorite.put("value", active);

                        favoritesArray.put(favorite);
                    }
                }

                // Unlike buildJSONForCursor, every requested type gets a key here, even when its
                // array is empty.
                favorites.put(jsonBuilder.getNameForType(favoriteType), favoritesArray);
            } catch (Exception e) {
                // the type's rows were not sent, so they stay unsynced
                syncPackage.mUnsyncedIdsByType.remove(favoriteType);
                Log.e(TAG, "Error when building the favorites JSON payload", e);
            } finally {
                if (unSynchronisedFavorites != null) {
                    // The cursor is closed even when building the array failed.
                    unSynchronisedFavorites.close();
                }
            }
        }

        return syncPackage;
    }

    /**
     * Is the a category generally syncable
     *
     * @param type the type of category to check for
     * @return true if the type is syncable
     */
    public boolean isSyncable(String type) {
        // Every category is treated as syncable here. Subclasses may narrow this.
        return true;
    }

    /**
     * Get the last sync date for a category
     *
     * @param category - the favorite category you wish to get a last sync date for
     */
    public Date getLastSyncDate(String category) {

        // One timestamp is shared by all categories, so the category argument does not change the
        // result. Returns null if no sync has stored a timestamp.
        String lastSync = Prefs.getInstance().get(PREF_FAVORITES_SYNC_LAST_TIMESTAMP, null);

        Date date = null;

        if (lastSync != null) {
            date = DateUtil.DateBuilder.withDateUTC(lastSync).getDate();
        }

        return date;
    }

    /**
     * filter for favorite db rows where the serial is linked to an object of the specified displayType
     */
    private class DisplayTypeFilter implements FavoriteFilter {
        private String objectType;
        private String detailsDisplayType;

        private DisplayTypeFilter(String objectType, String detailsDisplayType) {
            this.objectType = objectType;
            this.detailsDisplayType = detailsDisplayType;
        }

        @Override
        public boolean matches(long serial) {

            // Each serial is looked up as an object of objectType to read its details display
            // type.
            DataObject dataObject = DataObjectUtil.getObject(objectType, serial);

            // Called on the configured type, so an object whose display type is null simply does
            // not match.
            return detailsDisplayType.equals(dataObject.getDetailsDisplayType());
        }
    }

    public class MatchAllFilter implements FavoriteFilter {
        @Override
        public boolean matches(long serial) {
            return true;
        }
    }
    /**
     * Maps each favorite type to the key it is sent under. Setting a name again for the same type
     * replaces the earlier name.
     */
    public static class JSONBuilder {

        private Map<FavoriteObjectType, String> mTypeNameString;

        public JSONBuilder() {
            mTypeNameString = new HashMap<>();
        }

        public void setNameForType(String name, FavoriteObjectType type) {
            mTypeNameString.put(type, name);
        }

        @Nullable
        public String getNameForType(FavoriteObjectType type) {
            return mTypeNameString.get(type);
        }

        public Set<FavoriteObjectType> getTypes() {
            return mTypeNameString.keySet();
        }

    }

    /**
     * Holds the JSON payload and the unsynced ids for each favorite type
     */
    public static class SyncPackage {

        private JSONObject mJSON;
        private Map<FavoriteObjectType, Set<Integer>> mUnsyncedIdsByType;

        public SyncPackage() {
           mUnsyncedIdsByType = new HashMap<>();
        }

        /**
         * Creates the set for a type on first use.
         */
        public void addUnsyncedId(FavoriteObjectType type, int UID) {

            Set<Integer> UIDList = mUnsyncedIdsByType.get(type);

            if (UIDList == null) {
                UIDList = new HashSet<>();
                mUnsyncedIdsByType.put(type, UIDList);
            }

            UIDList.add(UID);
        }

        public void setJSON(JSONObject json) {
            this.mJSON = json;
        }

        public JSONObject getJSON() {
            return mJSON;
        }

        /**
         * Null for a type that never had an id added.
         */
        public Set<Integer> getUnsyncedIds(FavoriteObjectType type) {
            return mUnsyncedIdsByType.get(type);
        }
    }

    public static class OnFavoriteSyncFinished {

        private final boolean mSuccess;

        public OnFavoriteSyncFinished(boolean success) {
            this.mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    protected enum FavoriteObjectType {
        event, venue, index, attendee;
    }

    protected interface FavoriteFilter {
        boolean matches(long serial);
    }

    /**
     * Allows for custom syncing strategies to be implemented
     */
    protected interface SyncStrategy {
        JSONObject getSyncPayload(Map<String, List<Integer>> unsynchronised);
        void processSyncResponse(JSONObject jsonObject, Map<String, List<Integer>> unsynchronised);
    }

    /**
     * Handles the four default lists. Each list is read from its own favorites table and applied
     * back to it.
     */
    protected class DefaultSyncStrategy implements SyncStrategy {
        private final String[] favoriteTypes;

        protected DefaultSyncStrategy() {
            // Read once at construction, so an override of getFavoriteTypes decides which lists
            // are synced.
            favoriteTypes = getFavoriteTypes();
        }

        @Override
        public JSONObject getSyncPayload(Map<String, List<Integer>> unsynchronised) {
            JSONObject result = new JSONObject();

            for(String favoriteType : favoriteTypes) {
                Cursor unSynchronisedFavorites = null;
                FavoriteFilter favoriteFilter = new MatchAllFilter();

                // A type outside these four cases leaves the cursor null.
                switch (favoriteType) {
                    case DEFAULT_SCHEDULE_LIST:
                        unSynchronisedFavorites = EventFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_INDEX_LIST:
                        unSynchronisedFavorites = IndexFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_VENUE_LIST:
                        unSynchronisedFavorites = VenueFavorites.getUnSynchronised();
                        break;
                    case DEFAULT_ATTENDEE_LIST:
                        unSynchronisedFavorites = AttendeeFavorites.getUnSynchronised();
                        break;
                }

                buildJSONForCursor(favoriteType, result, unSynchronisedFavorites, unsynchronised, favoriteFilter);
            }

            return result;
        }

        @Override
        public void processSyncResponse(JSONObject jsonObject, Map<String, List<Integer>> unsynchronised) {
            try {
                for(String favoriteType : favoriteTypes) {
                    JSONObject favorites = jsonObject.optJSONObject("favorites");

                    // When useResponse() is false, server favorites are not written locally. The
                    // rows that were sent are still marked synced below.
                    if (useResponse() && favorites != null) {

                        JSONArray favoritesArray = favorites.optJSONArray(favoriteType);

                        if (favoritesArray != null && favoritesArray.length() > 0) {

                            List<FavoriteInfo> changedObjects = new ArrayList<>();

                            for (int i = 0; i < favoritesArray.length(); i++) {
                                JSONObject favorite = favoritesArray.getJSONObject(i);
                                long objectSerial = favorite.getLong("object_id");
                                int active = favorite.getInt("value");
                                String timestamp = favorite.getString("timestamp");

                                DataObject object = null;

                                // Each server entry is written locally with its active value and
                                // timestamp. Every entry in the array is then reported in a single
                                // change event.
                                Context context = Controller.getContext();

                                switch (favoriteType) {
                                    case DEFAULT_SCHEDULE_LIST:
                                        object = new Event(objectSerial);
                                        EventFavorites.addEvent(context, objectSerial, 1, active, timestamp);
                                        break;
                                    case DEFAULT_INDEX_LIST:
                                        object = new Index(objectSerial);
                                        IndexFavorites.addIndex((Index) object, 1, active, timestamp);
                                        break;
                                    case DEFAULT_VENUE_LIST:
                                        object = new Venue(objectSerial);
                                        VenueFavorites.addVenue((Venue) object, 1, null, active, timestamp);
                                        break;
                                    case DEFAULT_ATTENDEE_LIST:
                                        object = new Attendee(objectSerial);
                                        AttendeeFavorites.addAttendee((Attendee) object, 1, active, timestamp);
                                        break;
                                }

                                // For a type outside the four cases the object stays null but an
                                // entry is still added.
                                changedObjects.add(new FavoriteInfo(object, null, active));
                            }

                            // send a  bus event about the updated favorites
                            sendFavoriteChangeEvent(changedObjects);
                        }
                    }

                    // only cycle through the synced ids array if it actually has some content in it!
                    List<Integer> ids = unsynchronised.get(favoriteType);

                    if (ids != null && !ids.isEmpty()) {
                        switch (favoriteType) {
                            case DEFAULT_SCHEDULE_LIST:
                                EventFavorites.setSynchronised(ids);
                                break;
                            case DEFAULT_INDEX_LIST:
                                IndexFavorites.setSynchronised(ids);
                                break;
                            case DEFAULT_VENUE_LIST:
                                VenueFavorites.setSynchronised(ids);
                                break;
                            case DEFAULT_ATTENDEE_LIST:
                                AttendeeFavorites.setSynchronised(ids);
                                break;
                        }
                    }
                }
            } catch (JSONException exc) {
                Log.e(TAG, "Error when reading the favorites sync response", exc);
            }
        }
    }

    /**
     * Syncs only the "vote_list" list. It is backed by the index favorites table and limited to
     * indexes with the voting display type.
     */
    private class VoteSyncStrategy implements SyncStrategy {
        private final String[] favoriteTypes = {"vote_list"};
        private String mDetailsDisplayType;

        private VoteSyncStrategy(String detailsDisplayType) {
            this.mDetailsDisplayType = detailsDisplayType;
        }

        @Override
        public JSONObject getSyncPayload(Map<String, List<Integer>> unsynchronised) {
            JSONObject result = new JSONObject();

            for(String favoriteType : favoriteTypes) {
                Cursor unSynchronisedFavorites = null;
                // Indexes with any other display type are left out of the payload and stay
                // unsynced.
                FavoriteFilter favoriteFilter = new DisplayTypeFilter("index", mDetailsDisplayType);

                if (favoriteType.equals("vote_list")) {
                    unSynchronisedFavorites = IndexFavorites.getUnSynchronised();
                }

                buildJSONForCursor(favoriteType, result, unSynchronisedFavorites, unsynchronised, favoriteFilter);
            }

            return result;
        }

        @Override
        public void processSyncResponse(JSONObject jsonObject, Map<String, List<Integer>> unsynchronised) {
            try {
                for(String favoriteType : favoriteTypes) {
                    JSONObject favorites = jsonObject.optJSONObject("favorites");

                    if (useResponse() && favorites != null) {

                        JSONArray favoritesArray = favorites.optJSONArray(favoriteType);

                        if (favoritesArray != null && favoritesArray.length() > 0) {

                            List<FavoriteInfo> favoriteInfo = new ArrayList<>();

                            for (int i = 0; i < favoritesArray.length(); i++) {
                                JSONObject favorite = favoritesArray.getJSONObject(i);
                                long objectSerial = favorite.getLong("object_id");
                                int active = favorite.getInt("value");
                                String timestamp = favorite.getString("timestamp");

                                DataObject object = null;

                                if (favoriteType.equals("vote_list")) {
                                    object = new Index(objectSerial);
                                    IndexFavorites.addIndex((Index) object, 1, active, timestamp);
                                }

                                favoriteInfo.add(new FavoriteInfo(object, null, active));
                            }

                            // send a bus event about the updated favorites
                            sendFavoriteChangeEvent(favoriteInfo);
                        }
                    }

                    // only cycle through the synced ids array if it actually has some content in it!
                    List<Integer> ids = unsynchronised.get(favoriteType);

                    // Only vote rows that were sent are marked. Index favorites filtered out above
                    // keep their unsynced state.
                    if (ids != null && !ids.isEmpty() && favoriteType.equals("vote_list")) {
                        IndexFavorites.setSynchronised(ids);
                    }
                }
            } catch (JSONException exc) {
                Log.e(TAG, "Error when reading the favorites sync response", exc);
            }
        }
    }
}
