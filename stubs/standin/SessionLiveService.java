package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stands in for the session-live server (SessionLiveApi, AUTH_session_live_url =
 * &lt;server&gt;/sessionlive/): per session id, the attendees in the room, its polls and its shared
 * content, from "session_live" of the data file. polls gives the ids of the sessions that have a
 * poll; sessions/&lt;id&gt; the counts of users, polls and content of one session.
 */
final class SessionLiveService implements StandInServer.Service {

    @Override
    public void install(StandInServer server, JSONObject data) throws Exception {
        final JSONObject sessions = data.getJSONObject("session_live");
        server.setting("AUTH_session_live_url", "/sessionlive/");

        server.route("/sessionlive/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                if (request.path.equals("polls")) {
                    JSONArray ids = new JSONArray();
                    for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
                        String id = it.next();
                        if (sessions.getJSONObject(id).getJSONArray("polls").length() > 0) {
                            ids.put(id);
                        }
                    }
                    return StandInServer.Reply.json(ids);
                }
                JSONObject session = request.path.startsWith("sessions/")
                        ? sessions.optJSONObject(request.path.substring(9)) : null;
                if (session == null) {
                    return StandInServer.Reply.text(404, "no session " + request.path);
                }
                return StandInServer.Reply.json(new JSONObject()
                        .put("radar_count", session.getJSONArray("users").length())
                        .put("poll_count", session.getJSONArray("polls").length())
                        .put("content_count", session.getJSONArray("content").length()));
            }
        });
    }
}
