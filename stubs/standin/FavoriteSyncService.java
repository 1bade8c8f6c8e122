/*
 * Seeds the held lists from the data file's favorites at install. Each request to the sync route
 * then finds the signed-in attendee (401 if there is none), merges any sent favorites into that
 * attendee's lists and answers with all of them. A sent entry whose timestamp equals the held one
 * still replaces it and counts as a change, so the version rises; the version starts at 0 and is
 * sent as a string.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the platform's favorite sync (FavoriteSyncApi, endpoint favorite_sync under
 * AUTH_api_base_url): per signed-in attendee it holds the favorite lists, seeded from
 * "favorites" of the data file. The entries sent are merged in by object_id, the later
 * timestamp winning; the answer is the merged lists with a version that grows on each change.
 */
final class FavoriteSyncService implements StandInServer.Service {

    /** Per attendee original serial: list name to (object_id to entry). */
    private final Map<String, Map<String, Map<Long, JSONObject>>> mFavorites = new HashMap<>();
    private final Map<String, Integer> mVersions = new HashMap<>();

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        JSONObject seed = data.getJSONObject("favorites");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String attendee = it.next();
            merge(attendee, seed.getJSONObject(attendee));
        }
        server.route("/api/favorites/sync", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                String key = attendee.getString("original_serial");
                if (!request.body.isEmpty()) {
                    merge(key, new JSONObject(request.body).getJSONObject("favorites"));
                }
                return StandInServer.Reply.json(reply(key));
            }
        });
    }

    private void merge(String attendee, JSONObject lists) throws Exception {
        Map<String, Map<Long, JSONObject>> held = mFavorites.get(attendee);
        if (held == null) {
            held = new HashMap<>();
            mFavorites.put(attendee, held);
        }
        boolean changed = false;
        for (Iterator<String> it = lists.keys(); it.hasNext(); ) {
            String name = it.next();
            Map<Long, JSONObject> list = held.get(name);
            if (list == null) {
                list = new HashMap<>();
                held.put(name, list);
            }
            JSONArray entries = lists.getJSONArray(name);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject old = list.get(entry.getLong("object_id"));
                if (old == null || !Instant.parse(entry.getString("timestamp"))
                        .isBefore(Instant.parse(old.getString("timestamp")))) {
                    list.put(entry.getLong("object_id"), entry);
                    changed = true;
                }
            }
        }
        if (changed) {
            mVersions.put(attendee, version(attendee) + 1);
        }
    }

    private int version(String attendee) {
        Integer version = mVersions.get(attendee);
        return version == null ? 0 : version;
    }

    private JSONObject reply(String attendee) throws Exception {
        JSONObject favorites = new JSONObject();
        Map<String, Map<Long, JSONObject>> held = mFavorites.get(attendee);
        if (held != null) {
            for (Map.Entry<String, Map<Long, JSONObject>> list : held.entrySet()) {
                JSONArray entries = new JSONArray();
                for (JSONObject entry : list.getValue().values()) {
                    entries.put(entry);
                }
                favorites.put(list.getKey(), entries);
            }
        }
        return new JSONObject().put("version", String.valueOf(version(attendee))).put("favorites", favorites);
    }
}
