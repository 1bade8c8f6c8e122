package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's share-my-schedule service (platform endpoints share_my_schedule,
 * share_my_schedule/invite and share_my_schedule/post under AUTH_api_base_url), over the friends
 * the Facebook and LinkedIn stand-ins know: "share_my_schedule" of the data file gives, per
 * network, its people (id, name, the attendee they are, whether they share, their favorite
 * sessions) and friendships. The signed-in attendee (Bearer token) is the person of the network
 * whose "attendee" is theirs.
 * - share_my_schedule {network, sharing?}: turns their sharing on or off when "sharing" is given;
 *   answers {sharing, friends: [{id, name, thumb_url, pic_url, attendee, sharing, sessions}]},
 *   the sessions only of friends who share.
 * - share_my_schedule/invite {network, friend?}: invites that friend, else every friend who
 *   doesn't share; answers {invited: [ids]}. Only friends who don't share can be invited.
 * - share_my_schedule/post {network, message}: keeps the post with the person; answers it.
 */
final class ShareScheduleService implements StandInServer.Service {

    private JSONObject mNetworks;

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        mNetworks = data.getJSONObject("share_my_schedule");
        server.route("/api/share_my_schedule", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
                JSONObject network = mNetworks.optJSONObject(body.optString("network"));
                JSONObject me = attendee == null || network == null ? null
                        : person(network, "attendee", attendee.getString("original_serial"));
                if (me == null) {
                    return error(403, "No account of this network is linked to you.");
                }
                if (request.path.equals("/invite")) {
                    return invite(network, me, body.optString("friend", null));
                }
                if (request.path.equals("/post")) {
                    append(me, "posts", body.getString("message"));
                    return StandInServer.Reply.json(new JSONObject().put("posted", body.getString("message")));
                }
                if (body.has("sharing")) {
                    me.put("sharing", body.getBoolean("sharing"));
                }
                JSONArray friends = new JSONArray();
                for (JSONObject friend : friends(network, me)) {
                    JSONObject row = new JSONObject(friend, new String[]{"id", "name", "thumb_url", "pic_url", "attendee"});
                    boolean sharing = friend.optBoolean("sharing");
                    friends.put(row.put("sharing", sharing)
                            .put("sessions", sharing ? friend.optJSONArray("sessions") : new JSONArray()));
                }
                return StandInServer.Reply.json(new JSONObject().put("sharing", me.optBoolean("sharing"))
                        .put("friends", friends));
            }
        });
    }

    private static StandInServer.Reply invite(JSONObject network, JSONObject me, String id) throws Exception {
        JSONArray invited = new JSONArray();
        for (JSONObject friend : friends(network, me)) {
            if (!friend.optBoolean("sharing") && (id == null || id.equals(friend.getString("id")))) {
                append(friend, "invitations", me.getString("id"));
                invited.put(friend.getString("id"));
            }
        }
        if (id != null && invited.length() == 0) {
            return error(404, "This person can't be invited.");
        }
        return StandInServer.Reply.json(new JSONObject().put("invited", invited));
    }

    private static StandInServer.Reply error(int status, String message) throws Exception {
        return StandInServer.Reply.text(status, new JSONObject().put("message", message).toString());
    }

    private static JSONObject person(JSONObject network, String key, String value) throws Exception {
        JSONArray people = network.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            if (value.equals(people.getJSONObject(i).optString(key))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    /** The people who are friends with me, either way round. */
    private static List<JSONObject> friends(JSONObject network, JSONObject me) throws Exception {
        List<JSONObject> friends = new ArrayList<>();
        JSONArray pairs = network.getJSONArray("friendships");
        String id = me.getString("id");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            int mine = id.equals(pair.getString(0)) ? 0 : id.equals(pair.getString(1)) ? 1 : -1;
            if (mine >= 0) {
                friends.add(person(network, "id", pair.getString(1 - mine)));
            }
        }
        return friends;
    }

    private static void append(JSONObject person, String key, Object value) throws Exception {
        if (!person.has(key)) {
            person.put(key, new JSONArray());
        }
        person.getJSONArray(key).put(value);
    }
}
