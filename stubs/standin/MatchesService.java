package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the platform's matchmaking (endpoints attendee_tags and matches under
 * AUTH_api_base_url). attendee/tags keeps the signed-in attendee's tags as sent ({"tags": [..]},
 * a GET gives them); matches computes the attendee's matches from what it holds ("matches" of the
 * data file: attendees and sessions with their tags and categories): for each of the "criteria"
 * "tag" and "category", the attendees and sessions sharing some with the attendee, one entry
 * each {type, serial, match: {type, tags}} (type "a"/"e" with short_codes=1, else
 * "attendee"/"event"), keeping only the detail display types of "filters" when given.
 */
final class MatchesService implements StandInServer.Service {

    private final Map<Long, JSONArray> mTags = new HashMap<>();

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        final JSONObject matches = data.getJSONObject("matches");
        JSONArray attendees = matches.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            mTags.put(attendees.getJSONObject(i).getLong("serial"), attendees.getJSONObject(i).getJSONArray("tags"));
        }
        server.route("/api/attendee/tags", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                if (!request.body.isEmpty()) {
                    mTags.put(attendee.getLong("serial"), new JSONObject(request.body).getJSONArray("tags"));
                }
                JSONArray tags = mTags.get(attendee.getLong("serial"));
                return StandInServer.Reply.json(new JSONObject().put("tags", tags == null ? new JSONArray() : tags));
            }
        });
        server.route("/api/matches", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                long me = attendee.getLong("serial");
                JSONObject mine = new JSONObject().put("tags", mTags.containsKey(me) ? mTags.get(me) : new JSONArray())
                        .put("categories", new JSONArray());
                JSONArray people = matches.getJSONArray("attendees");
                for (int i = 0; i < people.length(); i++) {
                    if (people.getJSONObject(i).getLong("serial") == me) {
                        mine.put("categories", people.getJSONObject(i).getJSONArray("categories"));
                    }
                }
                String criteria = request.query.containsKey("criteria") ? request.query.get("criteria") : "[]";
                String filters = request.query.get("filters");
                boolean shortCodes = "1".equals(request.query.get("short_codes"));
                JSONArray answer = new JSONArray();
                for (int i = 0; i < people.length(); i++) {
                    JSONObject person = people.getJSONObject(i);
                    person.put("tags", mTags.get(person.getLong("serial")));
                    if (person.getLong("serial") != me) {
                        add(answer, shortCodes ? "a" : "attendee", "speaker", person, mine, criteria, filters);
                    }
                }
                JSONArray sessions = matches.getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    add(answer, shortCodes ? "e" : "event", "event", sessions.getJSONObject(i), mine, criteria, filters);
                }
                return StandInServer.Reply.json(answer);
            }
        });
    }

    /** Adds the object's entry when it shares tags (first) or categories with the attendee. */
    private static void add(JSONArray answer, String type, String display, JSONObject object, JSONObject mine,
                            String criteria, String filters) throws Exception {
        if (filters != null && !new JSONArray(filters).toString().contains("\"" + object.optString("display", display) + "\"")) {
            return;
        }
        for (String criterion : new String[]{"tag", "category"}) {
            JSONArray shared = new JSONArray();
            JSONArray theirs = object.getJSONArray(criterion.equals("tag") ? "tags" : "categories");
            String ours = mine.getJSONArray(criterion.equals("tag") ? "tags" : "categories").toString();
            for (int i = 0; i < theirs.length(); i++) {
                if (ours.matches(".*[\\[,]" + theirs.getLong(i) + "[\\],].*")) {
                    shared.put(theirs.getLong(i));
                }
            }
            if (shared.length() > 0 && criteria.contains("\"" + criterion + "\"")) {
                JSONObject match = new JSONObject().put("type", criterion);
                if (criterion.equals("tag")) {
                    match.put("tags", shared);
                }
                answer.put(new JSONObject().put("type", type).put("serial", object.getLong("serial")).put("match", match));
                return;
            }
        }
    }
}
