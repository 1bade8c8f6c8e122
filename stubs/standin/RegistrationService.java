package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the registration server of the app (AanFavoriteSyncApi and the meetings adapter
 * of ProductCustom): Signup records the sessions an attendee adds (POST) or removes (PUT), as
 * sTopic and profGuid form fields; Itinerary gives an attendee's recorded sessions as "public"
 * entries followed by the "required" and "private" entries of "registration" in the data file.
 */
final class RegistrationService implements StandInServer.Service {

    /** Per attendee original serial: the sessions signed up for (original serials). */
    private final Map<String, Set<String>> mSignups = new HashMap<>();
    /** Per attendee original serial: the fixed itinerary entries. */
    private final Map<String, JSONArray> mFixed = new HashMap<>();

    @Override
    public void install(StandInServer server, JSONObject data) throws Exception {
        JSONObject seed = data.getJSONObject("registration");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String attendee = it.next();
            JSONObject entry = seed.getJSONObject(attendee);
            JSONArray signups = entry.getJSONArray("signups");
            for (int i = 0; i < signups.length(); i++) {
                signups(attendee).add(signups.getString(i));
            }
            mFixed.put(attendee, entry.getJSONArray("its"));
        }
        server.setting("AUTH_external_add_favorite", "/registration/Signup/");
        server.setting("AUTH_external_favorite", "/registration/Itinerary/%s");

        server.route("/registration/Signup/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                Map<String, String> form = request.form();
                String topic = form.get("sTopic");
                String attendee = form.get("profGuid");
                if (topic == null || attendee == null) {
                    return StandInServer.Reply.text(400, "sTopic and profGuid are required");
                }
                if (request.method.equals("POST")) {
                    signups(attendee).add(topic);
                } else if (request.method.equals("PUT")) {
                    signups(attendee).remove(topic);
                } else {
                    return StandInServer.Reply.text(405, request.method);
                }
                return StandInServer.Reply.text(200, "OK");
            }
        });

        server.route("/registration/Itinerary/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                String attendee = request.path;
                if (!mSignups.containsKey(attendee) && !mFixed.containsKey(attendee)) {
                    return StandInServer.Reply.text(404, "unknown attendee " + attendee);
                }
                JSONArray its = new JSONArray();
                for (String topic : signups(attendee)) {
                    its.put(new JSONObject().put("itType", "public").put("sTopic", topic));
                }
                JSONArray fixed = mFixed.get(attendee);
                for (int i = 0; fixed != null && i < fixed.length(); i++) {
                    its.put(fixed.get(i));
                }
                return StandInServer.Reply.json(new JSONArray().put(new JSONObject().put("its", its)));
            }
        });
    }

    private Set<String> signups(String attendee) {
        Set<String> topics = mSignups.get(attendee);
        if (topics == null) {
            topics = new LinkedHashSet<>();
            mSignups.put(attendee, topics);
        }
        return topics;
    }
}
