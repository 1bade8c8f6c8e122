package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for an outside identity provider (a plain stand-in): the single sign-on provider
 * ("sso"), Facebook and LinkedIn, each under "/&lt;name&gt;/" with the URL setting
 * AUTH_&lt;name&gt;_url. Its accounts are "login"."identity"."&lt;name&gt;" of the data file. login
 * takes {username, password} and answers {token, id}; me answers, for the Bearer token, the
 * account's id, e-mail and profile fields with its picture_url; picture/&lt;id&gt; is a picture of
 * the account. The platform (LoginService) asks account() whose token it was given.
 */
final class IdentityService implements StandInServer.Service {

    private static final Map<String, IdentityService> sProviders = new HashMap<>();

    private final String mName;
    private final Map<String, JSONObject> mSignedIn = new HashMap<>();
    private JSONArray mAccounts;

    IdentityService(String name) {
        mName = name;
    }

    /** The account of the provider that issued the token, or null. */
    static JSONObject account(String provider, String token) {
        IdentityService service = sProviders.get(provider);
        return service == null ? null : service.mSignedIn.get(token);
    }

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        sProviders.put(mName, this);
        mAccounts = data.getJSONObject("login").getJSONObject("identity").getJSONArray(mName);
        server.setting("AUTH_" + mName + "_url", "/" + mName);
        server.route("/" + mName + "/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                if (request.path.equals("login")) {
                    JSONObject body = new JSONObject(request.body);
                    for (int i = 0; i < mAccounts.length(); i++) {
                        JSONObject account = mAccounts.getJSONObject(i);
                        if (account.getString("username").equals(body.optString("username"))
                                && account.getString("password").equals(body.optString("password"))) {
                            String token = mName + "-token-" + (mSignedIn.size() + 1);
                            mSignedIn.put(token, account);
                            return StandInServer.Reply.json(new JSONObject().put("token", token).put("id", account.get("id")));
                        }
                    }
                    return StandInServer.Reply.message(403, "Wrong user name or password.");
                }
                if (request.path.startsWith("picture/")) {
                    return new StandInServer.Reply(200, "image/png", picture(request.path.hashCode()));
                }
                String auth = request.header("Authorization");
                JSONObject account = auth == null ? null : mSignedIn.get(auth.substring(auth.indexOf(' ') + 1));
                if (!request.path.equals("me") || account == null) {
                    return StandInServer.Reply.message(401, "Please sign in.");
                }
                JSONObject me = new JSONObject();
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("username") && !key.equals("password")) {
                        me.put(key, account.get(key));
                    }
                }
                return StandInServer.Reply.json(me.put("picture_url", server.url("/" + mName + "/picture/" + account.get("id"))));
            }
        });
    }

    /** A small PNG of one colour. */
    private static byte[] picture(int colour) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, new Color(colour).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
