package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the content server (XomoAPI, setting AUTH_content_server_url): per pid, the
 * content database file it holds (built from the data file's change lists), its db_version,
 * and the change list from a given version ("DO NOTHING", "FULL DOWNLOAD" or the SQL script,
 * transactions split by ";;;;;").
 */
final class ContentService implements StandInServer.Service {

    private static final String PREFIX = "/content/databases/";

    /** "content" of the data file: {pid: {version, changes: {fromVersion: [sql, ...]}}}. */
    private JSONObject mContent;

    @Override
    public void install(StandInServer server, JSONObject data) {
        mContent = data.optJSONObject("content");
        server.setting("AUTH_content_server_url", "/content");
        server.route(PREFIX, new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                String[] parts = request.path.split("/");
                JSONObject database = mContent.optJSONObject(parts[0]);
                if (database == null || parts.length > 2) {
                    return StandInServer.Reply.text(404, "unknown database " + request.path);
                }
                if (parts.length == 1) {
                    byte[] file = StandInServer.resource(parts[0] + ".sqlite");
                    return file == null ? StandInServer.Reply.text(404, "no file")
                            : new StandInServer.Reply(200, "application/octet-stream", file);
                }
                int version = database.getInt("version");
                if (parts[1].equals("version")) {
                    return StandInServer.Reply.text(200, String.valueOf(version));
                }
                if (parts[1].equals("changelist")) {
                    return StandInServer.Reply.text(200, changeList(database, version, request.query.get("version")));
                }
                return StandInServer.Reply.text(404, "unknown path " + request.path);
            }
        });
    }

    private static String changeList(JSONObject database, int version, String from) throws Exception {
        if (from == null || Integer.parseInt(from) >= version) {
            return "DO NOTHING";
        }
        JSONObject changes = database.optJSONObject("changes");
        JSONArray script = changes == null ? null : changes.optJSONArray(from);
        if (script == null) {
            return "FULL DOWNLOAD";
        }
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < script.length(); i++) {
            sql.append(i > 0 ? "\n;;;;;\n" : "").append(script.getString(i));
        }
        return sql.toString();
    }
}
