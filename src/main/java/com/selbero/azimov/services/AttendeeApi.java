package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BadgeScanner_Fragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in attendee: which sign-in is used (Product.getAttendeeApi), the login flow
 * (authenticate, then import the profile), the current attendee and profile from Sync, the
 * badge, the attendee-list opt-out, the picture, and the attendee database
 * (attendee_&lt;pid&gt;.sqlite beside the content database, attached to it as "attendee"), which
 * holds the attendee list the platform gives to a user who may see it. Listeners are called on
 * the main thread.
 */
public abstract class AttendeeApi {

    private static final String TAG = "AttendeeApi";

    /** Nav path of the badge scanner screen. */
    public static final String BADGE_SCANNER_PATH = "/badge_scanner";

    /** Name under which the attendee database is attached to the content database. */
    public static final String ATTENDEE_DB_ALIAS = "attendee";

    private static AttendeeApi sInstance;

    /** The pid this instance was made for. */
    protected String mPid;

    /**
     * Called by a login when it ends: activated (with whether the profile was just created),
     * failed or cancelled.
     */
    public interface OnAttendeeActivatedListener {
        void onAttendeeActivated(boolean profileJustCreated);

        void onFail();

        void onCancel();
    }

    /**
     * Receives the profile fields a sign-in provider gives.
     */
    public interface OnSocialNetworkProfileListener {
        void onSocialNetworkProfileSuccess(Map<String, String> profile);
    }

    /** Bus event: a user has signed in. */
    public static class OnAttendeeLogin {
    }

    /** Bus event: the attendee database has been attached. */
    public static class OnAttendeeDbReady {
    }

    /** Bus event: the signed-in user's profile, badge or picture changed, or the user signed out. */
    public static class OnAttendeeProfileUpdated {
    }

    public AttendeeApi() {
        mPid = Model.getPid();
    }

    /**
     * @return the product's attendee api, made on first use
     */
    @NonNull
    public static synchronized AttendeeApi getInstance() {
        if (sInstance == null) {
            sInstance = Product.getInstance().getAttendeeApi();
        }
        return sInstance;
    }

    /**
     * Drops the instance, so the next getInstance() reads the settings of the open database.
     */
    public static synchronized void clearInstance() {
        sInstance = null;
    }

    //////////////
    // Sign-in
    //////////////

    /**
     * Asks for the user's credentials and signs in; the listener gets true (signed in), false
     * (failed) or null (cancelled).
     */
    public abstract void authenticate(FragmentActivity activity, boolean cancellable, OnFinishListener onFinishListener);

    public void authenticate(FragmentActivity activity, OnFinishListener onFinishListener) {
        authenticate(activity, true, onFinishListener);
    }

    /**
     * Brings the signed-in user's profile from the sign-in provider; the listener gets the
     * result.
     */
    protected abstract void importProfile(Activity activity, OnFinishListener onFinishListener);

    /**
     * @return the text shown under the "profile created" title, or null for none
     */
    protected abstract String getProfileCreatedPopupSubtitle(Activity activity);

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(Sync.getToken());
    }

    /**
     * @return true when this sign-in goes through a social network
     */
    public boolean isDefaultAuthStrategySocialNetwork() {
        return false;
    }

    /**
     * @return true when a sign-in that could not reach the platform still counts as a success
     */
    protected boolean isLoginNetworkErrorOk() {
        return false;
    }

    /**
     * Signs the user in (cancellable), unless already signed in.
     */
    public void login(FragmentActivity activity, OnAttendeeActivatedListener listener) {
        login(activity, listener, true);
    }

    /**
     * Signs the user in unless already signed in: authenticate, then import the profile, then
     * attach the attendee database. Posts OnAttendeeLogin on success.
     */
    public void login(final FragmentActivity activity, final OnAttendeeActivatedListener listener, boolean cancellable) {
        if (isLoggedIn()) {
            if (listener != null) {
                listener.onAttendeeActivated(false);
            }
            return;
        }

        authenticate(activity, cancellable, new OnFinishListener() {
            @Override
            public void onFinish(Boolean authenticated) {
                if (authenticated == null) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else if (!authenticated) {
                    if (listener != null) {
                        listener.onFail();
                    }
                } else {
                    importProfile(activity, new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean imported) {
                            // The user is signed in whether or not the profile import worked.
                            BusProvider.post(new OnAttendeeLogin());
                            if (listener != null) {
                                listener.onAttendeeActivated(imported != null && imported);
                            }
                            downloadDB();
                        }
                    });
                }
            }
        });
    }

    /**
     * @return a listener that keeps the given profile fields as the signed-in user's profile and
     * then reports true (the fields were new) or false (nothing new) to onFinishListener
     */
    protected OnSocialNetworkProfileListener getOnSocialNetworkProfileListener(Activity activity, final OnFinishListener onFinishListener) {
        return new OnSocialNetworkProfileListener() {
            @Override
            public void onSocialNetworkProfileSuccess(Map<String, String> profile) {
                boolean changed = false;
                if (profile != null && !profile.isEmpty()) {
                    JSONObject stored = Sync.getProfile();
                    try {
                        for (Map.Entry<String, String> field : profile.entrySet()) {
                            if (!TextUtils.equals(stored.optString(field.getKey(), null), field.getValue())) {
                                stored.put(field.getKey(), field.getValue());
                                changed = true;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "profile", e);
                    }
                    Sync.setProfile(stored);
                }
                if (onFinishListener != null) {
                    onFinishListener.onFinish(changed);
                }
            }
        };
    }

    //////////////
    // Current attendee
    //////////////

    /**
     * @return the signed-in attendee's id on the registration side, null when nobody is signed in
     */
    @Nullable
    public String getCurrentAttendeeOriginalSerial() {
        return isLoggedIn() ? Sync.getAttendeeOriginalSerial() : null;
    }

    //////////////
    // Attendee database
    //////////////

    /**
     * @return the attendee database file of the current pid (it may not exist)
     */
    public static File getAttendeeDbFile(Context context) {
        return new File(Database.getDatabaseFolder(context), "attendee_" + Model.getPid() + ".sqlite");
    }

    public boolean isDBPresent(Context context) {
        return context != null && getAttendeeDbFile(context).exists();
    }

    /**
     * @return true if the attendee database is attached to the open content database
     */
    public boolean isDBAttached() {
        if (!Database.isDBOpened()) {
            return false;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("PRAGMA database_list");
            while (c.moveToNext()) {
                if (ATTENDEE_DB_ALIAS.equals(c.getString(1))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "isDBAttached", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Attaches the attendee database, when there is one, to the open content database, and posts
     * OnAttendeeDbReady.
     *
     * @param force detach and attach again even if it is attached already
     */
    public void attachDB(Context context, boolean force) {
        if (context == null || !Database.isDBOpened() || !isDBPresent(context)) {
            return;
        }
        try {
            boolean attached = isDBAttached();
            if (attached && !force) {
                return;
            }
            if (attached) {
                Database.getDB().execSQL("DETACH DATABASE " + ATTENDEE_DB_ALIAS);
            }
            Database.getDB().getSQLiteDatabase().execSQL("ATTACH DATABASE ? AS " + ATTENDEE_DB_ALIAS,
                    new Object[]{getAttendeeDbFile(context).getAbsolutePath()});
            BusProvider.post(new OnAttendeeDbReady());
        } catch (Exception e) {
            Log.e(TAG, "attachDB", e);
        }
    }

    /**
     * Downloads the attendee list into the attendee database and attaches it, when the user may
     * see the list and is in it.
     */
    private void downloadDB() {
        if (!Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list) || !hasAttendeeListPermission()) {
            return;
        }
        send(EbApiRequest.with(EbApiEndpoint.attendees), new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject reply) {
                Context context = Controller.getContext();
                if (success && writeDB(getAttendeeDbFile(context), reply.optJSONArray("attendees"))) {
                    attachDB(context, true);
                }
            }
        });
    }

    private static boolean writeDB(File file, JSONArray attendees) {
        File part = new File(file.getPath() + ".part");
        part.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(part, null);
        try {
            db.execSQL("CREATE TABLE attendee_list (serial INTEGER PRIMARY KEY, original_serial TEXT)");
            for (int i = 0; attendees != null && i < attendees.length(); i++) {
                JSONObject attendee = attendees.optJSONObject(i);
                db.execSQL("INSERT INTO attendee_list (serial, original_serial) VALUES (?, ?)",
                        new Object[]{attendee.optLong("serial"), attendee.optString("original_serial")});
            }
        } catch (Exception e) {
            Log.e(TAG, "writeDB", e);
            return false;
        } finally {
            db.close();
        }
        return part.renameTo(file);
    }

    //////////////
    // Profile, badge, attendee list
    //////////////

    /**
     * @return the signed-in user's attendee, null when nobody is signed in or no badge is linked
     */
    @Nullable
    public Attendee getCurrentAttendee() {
        long serial = getCurrentAttendeeId();
        return serial > 0 ? new Attendee(serial) : null;
    }

    /**
     * @return the serial of the signed-in user's attendee, -1 when there is none
     */
    public long getCurrentAttendeeId() {
        return isLoggedIn() ? Sync.getAttendeeSerial() : -1;
    }

    @NonNull
    public Profile getProfile() {
        return new Profile(Sync.getProfile());
    }

    /**
     * @return true when the user is signed in but no badge is linked to the account yet
     */
    public boolean needsBadgeActivation(Context context) {
        return isLoggedIn() && getCurrentAttendee() == null;
    }

    /**
     * @return true when the signed-in user takes part in the attendee list (has not opted out)
     */
    public boolean hasAttendeeListPermission() {
        return isLoggedIn() && !Sync.hasAttendeeListOptOut();
    }

    public boolean hasAttendeeListOptOut() {
        return isLoggedIn() && Sync.hasAttendeeListOptOut();
    }

    public void optInAttendeeList(OnFinishListener onFinishListener) {
        setAttendeeListOptOut(false, onFinishListener);
    }

    public void optOutAttendeeList(Activity activity, OnFinishListener onFinishListener) {
        setAttendeeListOptOut(true, onFinishListener);
    }

    private void setAttendeeListOptOut(final boolean optOut, final OnFinishListener onFinishListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("opt_out", optOut);
        } catch (JSONException e) {
            Log.e(TAG, "opt out", e);
        }
        send(EbApiRequest.with(EbApiEndpoint.attendee_list).withJSONObject(body), new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject reply) {
                if (success) {
                    Sync.setHasAttendeeListOptOut(optOut);
                    downloadDB();
                }
                finish(onFinishListener, success);
            }
        });
    }

    /**
     * Reads the badge's code with the badge scanner (or, after its manual-entry button, as typed)
     * and links the badge to the signed-in account. The listener gets true when it is linked,
     * false when it is not (the server's message is shown), null when the user went back.
     */
    public void activateBadge(final Activity activity, final OnFinishListener onFinishListener) {
        if (!isLoggedIn() || !(activity instanceof FragmentActivity)) {
            finish(onFinishListener, false);
            return;
        }
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Prefs.getInstance().remove(BadgeScanner_Fragment.ENTER_MANUAL);
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            private boolean mScannerShown;

            @Override
            public void onBackStackChanged() {
                boolean shown = false;
                for (Fragment fragment : fm.getFragments()) {
                    shown |= fragment instanceof BadgeScanner_Fragment;
                }
                mScannerShown |= shown;
                if (shown || !mScannerShown) {
                    return;
                }
                fm.removeOnBackStackChangedListener(this);
                String code = Prefs.getInstance().get("pref_scanner_code", "");
                if (!TextUtils.isEmpty(code)) {
                    linkBadge(code, onFinishListener);
                } else if (Prefs.getInstance().get(BadgeScanner_Fragment.ENTER_MANUAL, false)) {
                    askBadgeCode(activity, onFinishListener);
                } else {
                    finish(onFinishListener, null);
                }
            }
        });
        ReplaceInfoUtil.post(new Nav(BADGE_SCANNER_PATH));
    }

    private void askBadgeCode(Activity activity, final OnFinishListener onFinishListener) {
        final EditText code = new EditText(activity);
        code.setId(R.id.badge_code);
        code.setSingleLine();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.attendee_my_profile_activate_badge)
                .setView(code)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        linkBadge(code.getText().toString().trim(), onFinishListener);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(onFinishListener, null);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void linkBadge(String code, OnFinishListener onFinishListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (JSONException e) {
            Log.e(TAG, "badge", e);
        }
        updateAccount(EbApiEndpoint.badge, body, onFinishListener);
    }

    /**
     * Sends the change to the signed-in account and stores the account the server answers with.
     */
    private void updateAccount(EbApiEndpoint endpoint, JSONObject body, final OnFinishListener onFinishListener) {
        send(EbApiRequest.with(endpoint).withJSONObject(body), new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject reply) {
                if (success) {
                    Sync.saveLoginReply(Controller.getContext(), reply);
                    BusProvider.post(new OnAttendeeProfileUpdated());
                    downloadDB();
                }
                finish(onFinishListener, success);
            }
        });
    }

    /**
     * Brings the profile fields of the user's account on the social network (signing in to it
     * first when needed) into the profile.
     */
    public void importProfileFromSocialNetwork(final FragmentActivity activity, SocialNetwork network, final OnFinishListener onFinishListener) {
        IdentityProvider provider = IdentityProvider.of(network);
        if (provider == null) {
            finish(onFinishListener, false);
            return;
        }
        provider.account(activity, IdentityProvider.profile(new OnSocialNetworkProfileListener() {
            @Override
            public void onSocialNetworkProfileSuccess(Map<String, String> profile) {
                if (profile == null) {
                    finish(onFinishListener, false);
                    return;
                }
                getOnSocialNetworkProfileListener(activity, new OnFinishListener() {
                    @Override
                    public void onFinish(Boolean changed) {
                        BusProvider.post(new OnAttendeeProfileUpdated());
                        finish(onFinishListener, true);
                    }
                }).onSocialNetworkProfileSuccess(profile);
            }
        }));
    }

    /**
     * Makes the picture of the user's account on the social network (signing in to it first when
     * needed) the profile picture.
     */
    public void importPhoto(Activity activity, SocialNetwork network, final OnFinishListener onFinishListener) {
        IdentityProvider provider = IdentityProvider.of(network);
        if (provider == null) {
            finish(onFinishListener, false);
            return;
        }
        provider.account(activity, new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject account) {
                if (!success || TextUtils.isEmpty(account.optString("picture_url"))) {
                    finish(onFinishListener, false);
                } else {
                    setPhoto("url", account.optString("picture_url"), onFinishListener);
                }
            }
        });
    }

    /**
     * Uploads the picture file as the profile picture.
     */
    public void importPhoto(Activity activity, String path, OnFinishListener onFinishListener) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(path);
            try {
                FileUtil.copy(in, bytes);
            } finally {
                in.close();
            }
            setPhoto("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), onFinishListener);
        } catch (IOException e) {
            Log.e(TAG, "importPhoto " + path, e);
            finish(onFinishListener, false);
        }
    }

    public void removePhoto(OnFinishListener onFinishListener) {
        setPhoto(null, null, onFinishListener);
    }

    private void setPhoto(String key, String value, OnFinishListener onFinishListener) {
        JSONObject body = new JSONObject();
        try {
            if (key != null) {
                body.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "photo", e);
        }
        updateAccount(EbApiEndpoint.profile_photo, body, onFinishListener);
    }

    /**
     * Signs the user out: forgets the account and removes the attendee database.
     */
    public void logout(Activity activity) {
        try {
            if (isDBAttached()) {
                Database.getDB().execSQL("DETACH DATABASE " + ATTENDEE_DB_ALIAS);
            }
        } catch (Exception e) {
            Log.e(TAG, "logout", e);
        }
        getAttendeeDbFile(Controller.getContext()).delete();
        Sync.clear();
        BusProvider.post(new OnAttendeeProfileUpdated());
    }

    //////////////
    // Requests
    //////////////

    /**
     * Tells the listener, when there is one, the result on the main thread.
     */
    @SuppressWarnings("unchecked")
    protected static void finish(final OnFinishListener onFinishListener, final Boolean result) {
        if (onFinishListener != null) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishListener.onFinish(result);
                }
            });
        }
    }

    /**
     * Sends the request; the listener gets on the main thread whether it succeeded with a JSON
     * object, and that object. A refusal's "message" is shown.
     */
    static void send(ApiRequest request, final ApiRequest.OnJsonObjectListener listener) {
        request.withStringListener(new OnStringListener() {
            @Override
            public void onStringReady(final boolean success, String text, boolean onNewThread) {
                JSONObject json = null;
                try {
                    json = text == null ? null : new JSONObject(text);
                } catch (JSONException e) {
                    Log.w(TAG, "Reply is not a JSON object");
                }
                final JSONObject reply = json;
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success && reply != null && reply.has("message")) {
                            Toast.makeText(Controller.getContext(), reply.optString("message"), Toast.LENGTH_LONG).show();
                        }
                        listener.onJsonObjectReady(success && reply != null, reply);
                    }
                });
            }
        }).startRequest();
    }
}
