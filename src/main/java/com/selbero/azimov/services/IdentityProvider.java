package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An outside identity provider that users sign in to with a user name and password: Facebook and
 * LinkedIn (FacebookApi, LinkedIn) and the single sign-on of AttendeeApiWithSso. It is reached at
 * the setting AUTH_&lt;name&gt;_url: "login" takes {username, password} and answers {token, id};
 * "me", with the token as Bearer, answers the account's id, email and profile fields. The token of
 * a sign-in made here is kept in Sync's external preferences as &lt;name&gt;_token.
 */
public class IdentityProvider {

    private static final String TAG = "IdentityProvider";

    public static final IdentityProvider FACEBOOK = new IdentityProvider("facebook", "Facebook");
    public static final IdentityProvider LINKEDIN = new IdentityProvider("linkedin", "LinkedIn");

    private final String mName;
    private final String mLabel;

    public IdentityProvider(String name, String label) {
        mName = name;
        mLabel = label;
    }

    /**
     * @return the provider of the social network, null for NONE
     */
    @Nullable
    public static IdentityProvider of(SocialNetwork network) {
        return network == SocialNetwork.FACEBOOK ? FACEBOOK : network == SocialNetwork.LINKEDIN ? LINKEDIN : null;
    }

    public String getName() {
        return mName;
    }

    public String getToken() {
        return Sync.getExtPreferences().get(mName + "_token", "");
    }

    public boolean isSignedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    private ApiRequest request(String path) {
        return ApiRequest.with(Controller.getContext(), Settings.getString("AUTH_" + mName + "_url", "") + "/" + path);
    }

    /**
     * Signs in with the credentials; the listener gets the answer {token, id}.
     */
    public void signIn(String username, String password, ApiRequest.OnJsonObjectListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username).put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "signIn", e);
        }
        AttendeeApi.send(request("login").withJSONObject(body), listener);
    }

    /**
     * Asks for the user name and password over the activity, signs in and keeps the token. The
     * listener gets true, false, or null when the user cancels.
     */
    public void signIn(Activity activity, final OnFinishListener listener) {
        final EditText username = new EditText(activity);
        username.setId(R.id.username);
        username.setHint(R.string.attendee_auth_username);
        final EditText password = new EditText(activity);
        password.setId(R.id.password);
        password.setHint(R.string.attendee_auth_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(username);
        form.addView(password);

        new AlertDialog.Builder(activity)
                .setTitle(mLabel)
                .setView(form)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(username.getText().toString().trim(), password.getText().toString(),
                                new ApiRequest.OnJsonObjectListener() {
                                    @Override
                                    public void onJsonObjectReady(boolean success, JSONObject reply) {
                                        if (success) {
                                            Sync.getExtPreferences().put(mName + "_token", reply.optString("token"));
                                        }
                                        listener.onFinish(success);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinish(null);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Gets the account's id, email and profile fields. Without a token, and given an activity,
     * it signs in first.
     */
    public void account(@Nullable Activity activity, final ApiRequest.OnJsonObjectListener listener) {
        if (!isSignedIn() && activity != null) {
            signIn(activity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        account(null, listener);
                    } else {
                        listener.onJsonObjectReady(false, null);
                    }
                }
            });
            return;
        }
        AttendeeApi.send(request("me").asGet().withHeader("Authorization", "Bearer " + getToken()), listener);
    }

    /**
     * @return a listener that hands an account's id and email (nulls on failure) on
     */
    static ApiRequest.OnJsonObjectListener idAndEmail(final AttendeeApiWithSocialNetwork.OnSocialNetworkIdAndEmailListener listener) {
        return new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject account) {
                listener.onSocialNetworkIdAndEmail(success ? account.optString("id") : null,
                        success ? account.optString("email") : null);
            }
        };
    }

    /**
     * @return a listener that hands an account's fields (null on failure) on as a profile
     */
    static ApiRequest.OnJsonObjectListener profile(final AttendeeApi.OnSocialNetworkProfileListener listener) {
        return new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject account) {
                Map<String, String> profile = null;
                if (success) {
                    profile = new HashMap<>();
                    for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        profile.put(key, account.optString(key));
                    }
                }
                listener.onSocialNetworkProfileSuccess(profile);
            }
        };
    }
}
