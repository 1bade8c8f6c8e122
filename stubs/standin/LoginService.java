package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the platform's sign-in and attendee endpoints under AUTH_api_base_url (a plain
 * stand-in). The accounts of "login" in the data file sign in with user name and password
 * (login) or with an identity provider's token (login/identity: the account of the provider's
 * e-mail, made when there is none); each sign-in issues a new token. With the token: badge links
 * the attendee of a badge code ("login"."badges") to the account, attendee_list keeps the
 * opt-out, attendees lists the attendees in the list (for an account with attendee.list that is
 * in it), profile/photo keeps the account's picture (uploaded, taken from a URL, or removed) and
 * serves it. A sign-in is answered with the token, the attendee, the permissions, the badge code,
 * the opt-out, the name and e-mail and the picture URLs.
 */
final class LoginService implements StandInServer.Service {

    private final List<JSONObject> mAccounts = new ArrayList<>();
    private JSONObject mBadges;
    private final Map<String, byte[]> mPhotos = new HashMap<>();
    private int mIssued;

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        JSONObject seed = data.getJSONObject("login");
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            mAccounts.add(accounts.getJSONObject(i));
        }
        mBadges = seed.getJSONObject("badges");

        server.route("/api/login", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                JSONObject body = new JSONObject(request.body);
                JSONObject account = request.path.equals("/identity") ? byIdentity(body)
                        : find("username", body.optString("username"), body.optString("password"));
                if (account == null) {
                    return StandInServer.Reply.message(403, "Wrong user name or password.");
                }
                String token = "token-" + (++mIssued);
                server.session(token, account);
                return StandInServer.Reply.json(answer(account, token));
            }
        });

        for (final String name : new String[]{"badge", "attendee_list", "attendees", "profile/photo"}) {
            server.route("/api/" + name, new StandInServer.Handler() {
                @Override
                public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                    return withAccount(server, name, request);
                }
            });
        }
    }

    /** Serves api/&lt;name&gt; for the account signed in with the request's token. */
    private StandInServer.Reply withAccount(StandInServer server, String name, StandInServer.Request request) throws Exception {
        if (request.path.startsWith("/")) {
            byte[] photo = mPhotos.get(request.path.substring(1));
            return photo == null ? StandInServer.Reply.text(404, request.path)
                    : new StandInServer.Reply(200, "image/png", photo);
        }
        JSONObject account = server.attendee(request);
        if (account == null) {
            return StandInServer.Reply.message(401, "Please sign in.");
        }
        JSONObject body = request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
        if (name.equals("badge")) {
            JSONObject badge = mBadges.optJSONObject(body.optString("code"));
            if (badge == null) {
                return StandInServer.Reply.message(404, "This badge code is not known.");
            }
            for (String key : new String[]{"serial", "original_serial", "qr_code"}) {
                account.put(key, badge.get(key));
            }
        } else if (name.equals("attendee_list")) {
            account.put("attendee_list_opt_out", body.getBoolean("opt_out"));
        } else if (name.equals("attendees")) {
            return attendees(account);
        } else {
            String url = body.optString("url");
            if (body.has("image")) {
                String photo = String.valueOf(mPhotos.size() + 1);
                mPhotos.put(photo, Base64.getDecoder().decode(body.getString("image")));
                url = server.url("/api/profile/photo/" + photo);
            }
            account.put("picture_url", url);
        }
        return StandInServer.Reply.json(answer(account, request.header("Authorization").substring(7)));
    }

    /** The account whose field has the value (and, when given, the password), or null. */
    private JSONObject find(String field, String value, String password) {
        for (JSONObject account : mAccounts) {
            if (account.optString(field).equals(value)
                    && (password == null || account.optString("password").equals(password))) {
                return account;
            }
        }
        return null;
    }

    /** The account of the identity provider's account behind {provider, token[, user_id]}. */
    private JSONObject byIdentity(JSONObject body) throws Exception {
        JSONObject identity = IdentityService.account(body.optString("provider"), body.optString("token"));
        if (identity == null || (body.has("user_id") && !body.getString("user_id").equals(identity.getString("id")))) {
            return null;
        }
        JSONObject account = find("email", identity.getString("email"), null);
        if (account == null) {
            account = new JSONObject().put("email", identity.getString("email"))
                    .put("first_name", identity.optString("first_name"))
                    .put("last_name", identity.optString("last_name"))
                    .put("permissions", new JSONArray());
            mAccounts.add(account);
        }
        return account;
    }

    private StandInServer.Reply attendees(JSONObject account) throws Exception {
        if (!listed(account) || !account.getJSONArray("permissions").toString().contains("\"attendee.list\"")) {
            return StandInServer.Reply.message(403, "The attendee list is not open to you.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject other : mAccounts) {
            if (listed(other) && other.has("serial")) {
                list.put(new JSONObject().put("serial", other.get("serial")).put("original_serial", other.get("original_serial")));
            }
        }
        return StandInServer.Reply.json(new JSONObject().put("attendees", list));
    }

    private static boolean listed(JSONObject account) {
        return !account.optBoolean("attendee_list_opt_out");
    }

    private static JSONObject answer(JSONObject account, String token) throws Exception {
        JSONObject answer = new JSONObject().put("token", token)
                .put("permissions", account.getJSONArray("permissions"))
                .put("qr_code", account.optString("qr_code"))
                .put("attendee_list_opt_out", !listed(account))
                .put("profile", new JSONObject().put("first_name", account.optString("first_name"))
                        .put("last_name", account.optString("last_name")).put("email", account.optString("email")))
                .put("picture_url", account.optString("picture_url"))
                .put("picture_big_url", account.optString("picture_url"));
        if (account.has("serial")) {
            answer.put("attendee", new JSONObject().put("serial", account.get("serial"))
                    .put("original_serial", account.get("original_serial")));
        }
        return answer;
    }
}
