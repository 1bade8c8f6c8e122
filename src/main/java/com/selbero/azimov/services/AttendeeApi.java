package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in attendee: which sign-in is used (Product.getAttendeeApi), the login flow
 * (authenticate, then import the profile), the current attendee's ids from Sync, and the
 * attendee database (attendee_&lt;pid&gt;.sqlite beside the content database, attached to it as
 * "attendee").
 */
public abstract class AttendeeApi {

    private static final String TAG = "AttendeeApi";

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
                            attachDB(Controller.getContext(), true);
                            BusProvider.post(new OnAttendeeLogin());
                            if (listener != null) {
                                listener.onAttendeeActivated(imported != null && imported);
                            }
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

    //////////////
    // For the game (issue 13): the profile and the attendee list
    //////////////

    /** Bus event: the signed-in user's profile changed. */
    public static class OnAttendeeProfileUpdated {
    }

    @NonNull
    public Profile getProfile() {
        return new Profile();
    }

    public boolean hasAttendeeListPermission() {
        return isLoggedIn() && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list);
    }

    public boolean hasAttendeeListOptOut() {
        return isLoggedIn() && Sync.hasAttendeeListOptOut();
    }
}
