package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the platform's feedback endpoint (feedback_sync under AUTH_api_base_url,
 * FeedbackSyncApi): per signed-in attendee it keeps the answers it is sent ({"answers": [{object_id,
 * type, set_id, question_id, timestamp, answer}]}, one per object, type, set and question, the
 * last sent winning) and answers with all of them. Seeded from "feedback" of the data file
 * (attendee original serial: answers).
 */
final class FeedbackService implements StandInServer.Service {

    private final Map<String, Map<String, JSONObject>> mAnswers = new HashMap<>();

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        JSONObject seed = data.optJSONObject("feedback");
        for (Iterator<String> it = seed == null ? null : seed.keys(); it != null && it.hasNext(); ) {
            String attendee = it.next();
            keep(attendee, seed.getJSONArray(attendee));
        }
        server.route("/api/feedback/sync", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                String id = attendee.getString("original_serial");
                JSONObject sent = request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
                keep(id, sent.optJSONArray("answers"));
                Map<String, JSONObject> kept = mAnswers.get(id);
                return StandInServer.Reply.json(new JSONObject().put("answers", new JSONArray(kept.values())));
            }
        });
    }

    private void keep(String attendee, JSONArray answers) throws Exception {
        if (!mAnswers.containsKey(attendee)) {
            mAnswers.put(attendee, new LinkedHashMap<String, JSONObject>());
        }
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            mAnswers.get(attendee).put(a.getString("object_id") + "|" + a.getString("type") + "|"
                    + a.getLong("set_id") + "|" + a.getLong("question_id"), a);
        }
    }
}
