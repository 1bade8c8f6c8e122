package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the platform's attendee privacy choices (AttendeeMessagingApi, endpoint
 * attendee_privacy under AUTH_api_base_url): per signed-in attendee it holds whether the attendee
 * accepts direct messages and e-mails (each true until changed); the attendee-list opt-out is the
 * LoginService's. A POST sets the choices it carries; the answer is all of
 * them.
 */
final class PrivacyService implements StandInServer.Service {

    private final Map<String, JSONObject> mChoices = new HashMap<>();

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        server.route("/api/attendee/privacy", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                JSONObject choices = mChoices.get(attendee.getString("original_serial"));
                if (choices == null) {
                    choices = new JSONObject().put("direct_messages", true).put("emails", true);
                    mChoices.put(attendee.getString("original_serial"), choices);
                }
                JSONObject sent = request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
                for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!choices.has(key)) {
                        return StandInServer.Reply.text(400, "unknown choice " + key);
                    }
                    choices.put(key, sent.getBoolean(key));
                }
                return StandInServer.Reply.json(choices);
            }
        });
    }
}
