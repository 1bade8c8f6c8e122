package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the leads server (LeadSyncApi, platform endpoint "leads" under AUTH_api_base_url):
 * per signed-in attendee it keeps the leads by id, seeded from "leads" of the data file. A POST
 * {leads: [...]} adds the leads without an id (giving them one), changes those with one and
 * removes those sent inactive; the answer is the attendee's leads and the ids given, by local_id.
 */
final class LeadService implements StandInServer.Service {

    /** Per attendee original serial: lead id to lead. */
    private final Map<String, Map<String, JSONObject>> mLeads = new HashMap<>();
    private int mLastId = 100;

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        JSONObject seed = data.getJSONObject("leads");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String attendee = it.next();
            JSONArray leads = seed.getJSONArray(attendee);
            for (int i = 0; i < leads.length(); i++) {
                leads(attendee).put(leads.getJSONObject(i).getString("id"), leads.getJSONObject(i));
            }
        }
        server.route("/api/leads", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject attendee = server.attendee(request);
                if (attendee == null) {
                    return StandInServer.Reply.text(401, "not signed in");
                }
                synchronized (LeadService.this) {
                    Map<String, JSONObject> held = leads(attendee.getString("original_serial"));
                    JSONObject ids = new JSONObject();
                    JSONArray sent = request.body.isEmpty() ? new JSONArray()
                            : new JSONObject(request.body).optJSONArray("leads");
                    for (int i = 0; sent != null && i < sent.length(); i++) {
                        JSONObject lead = sent.getJSONObject(i);
                        String id = lead.has("id") ? lead.getString("id") : "L-" + (++mLastId);
                        ids.put(lead.getString("local_id"), id);
                        lead.remove("local_id");
                        if (lead.optBoolean("active", true)) {
                            lead.remove("active");
                            held.put(id, lead.put("id", id));
                        } else {
                            held.remove(id);
                        }
                    }
                    return StandInServer.Reply.json(new JSONObject()
                            .put("leads", new JSONArray(held.values())).put("ids", ids));
                }
            }
        });
    }

    private Map<String, JSONObject> leads(String attendee) {
        Map<String, JSONObject> leads = mLeads.get(attendee);
        if (leads == null) {
            leads = new LinkedHashMap<>();
            mLeads.put(attendee, leads);
        }
        return leads;
    }
}
