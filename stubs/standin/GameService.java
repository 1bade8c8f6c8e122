package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server (GameApi, endpoints game and game_action under
 * AUTH_api_base_url), seeded from "game" of the data file: its challenges (an action such as
 * CODE, with the data it must carry, e.g. the code) are each worth their points once per
 * attendee; its players start with their points. GET game gives the signed-in attendee's state:
 * the tabs (the challenges by tab, with the attendee's done ones), points, rank and the
 * leaderboard. POST game/actions takes {action, data}, scores the first matching challenge not
 * yet done and answers {success, message} with the state.
 */
final class GameService implements StandInServer.Service {

    private final List<JSONObject> mChallenges = new ArrayList<>();
    /** Players by attendee serial: name, points and the indexes of their done challenges. */
    private final Map<Long, Player> mPlayers = new LinkedHashMap<>();

    private static final class Player {
        final long serial;
        final String name;
        int points;
        final Set<Integer> done = new HashSet<>();

        Player(long serial, String name, int points) {
            this.serial = serial;
            this.name = name;
            this.points = points;
        }
    }

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        JSONObject game = data.getJSONObject("game");
        JSONArray challenges = game.getJSONArray("challenges");
        for (int i = 0; i < challenges.length(); i++) {
            mChallenges.add(challenges.getJSONObject(i));
        }
        JSONArray players = game.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject p = players.getJSONObject(i);
            mPlayers.put(p.getLong("serial"), new Player(p.getLong("serial"), p.getString("name"), p.optInt("points")));
        }
        server.route("/api/game", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                Player player = player(attendee);
                JSONObject reply = new JSONObject();
                if (request.path.equals("/actions")) {
                    JSONObject sent = new JSONObject(request.body);
                    reply = act(player, sent.getString("action"), sent.optJSONObject("data"));
                }
                return StandInServer.Reply.json(state(player, reply));
            }
        });
    }

    private Player player(JSONObject attendee) throws Exception {
        long serial = attendee.getLong("serial");
        if (!mPlayers.containsKey(serial)) {
            mPlayers.put(serial, new Player(serial, attendee.getString("original_serial"), 0));
        }
        return mPlayers.get(serial);
    }

    private JSONObject act(Player player, String action, JSONObject data) throws Exception {
        boolean matched = false;
        for (int i = 0; i < mChallenges.size(); i++) {
            JSONObject challenge = mChallenges.get(i);
            if (action.equals(challenge.getString("action")) && carries(data, challenge.optJSONObject("data"))) {
                matched = true;
                if (player.done.add(i)) {
                    player.points += challenge.getInt("points");
                    return new JSONObject().put("success", true).put("message",
                            "+" + challenge.getInt("points") + " points: " + challenge.getString("title"));
                }
            }
        }
        return new JSONObject().put("success", false).put("message", matched ? "Already used." : "Unknown code.");
    }

    /** True when the sent data holds every value the challenge asks for. */
    private static boolean carries(JSONObject sent, JSONObject wanted) {
        for (Iterator<String> it = wanted == null ? Collections.<String>emptyIterator() : wanted.keys(); it.hasNext(); ) {
            String key = it.next();
            if (sent == null || !wanted.optString(key).equals(sent.optString(key, null))) {
                return false;
            }
        }
        return true;
    }

    private JSONObject state(Player player, JSONObject reply) throws Exception {
        Map<String, JSONArray> tabs = new LinkedHashMap<>();
        for (int i = 0; i < mChallenges.size(); i++) {
            JSONObject challenge = mChallenges.get(i);
            String tab = challenge.getString("tab");
            if (!tabs.containsKey(tab)) {
                tabs.put(tab, new JSONArray());
            }
            tabs.get(tab).put(new JSONObject().put("title", challenge.getString("title"))
                    .put("points", challenge.getInt("points")).put("done", player.done.contains(i)));
        }
        JSONArray tabList = new JSONArray();
        for (Map.Entry<String, JSONArray> tab : tabs.entrySet()) {
            tabList.put(new JSONObject().put("label", tab.getKey()).put("items", tab.getValue()));
        }

        List<Player> ranked = new ArrayList<>(mPlayers.values());
        Collections.sort(ranked, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                return a.points != b.points ? b.points - a.points : a.name.compareTo(b.name);
            }
        });
        JSONArray leaders = new JSONArray();
        int rank = 0;
        int myRank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            Player p = ranked.get(i);
            // equal points share a rank (1, 2, 2, 4)
            rank = i > 0 && p.points == ranked.get(i - 1).points ? rank : i + 1;
            myRank = p == player ? rank : myRank;
            leaders.put(new JSONObject().put("serial", p.serial).put("name", p.name)
                    .put("points", p.points).put("rank", rank));
        }
        return reply.put("tabs", tabList).put("leaderboard", leaders).put("stats", new JSONObject()
                .put("points", player.points).put("rank", myRank).put("total_players", ranked.size()));
    }
}
