package com.selbero.instagram.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.instagram.model.GalleryPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The event's Instagram account: its access token (the login), its photos loaded page by page
 * from Instagram's API (setting AUTH_instagram_api_url), and the Instagram app. The listeners are
 * called off the main thread.
 */
public final class InstagramGalleryConnect {

    private static final String APP_PACKAGE = "com.instagram.android";
    private static final String PREF_TOKEN = "instagram_access_token";

    /** The photos loaded so far, newest first. */
    private static final ArrayList<GalleryPhoto> sPhotos = new ArrayList<>();
    /** The id that the next page starts after; null before the first page. */
    private static String sNextMaxId;
    private static boolean sAllLoaded;

    private InstagramGalleryConnect() {
    }

    private static String url(String path) {
        return Settings.getString("AUTH_instagram_api_url") + path;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(Prefs.getInstance().get(PREF_TOKEN, ""));
    }

    /** Asks for an access token: (true, null), or (false, the server's error). */
    public static void login(final OnFinishResultListener<String> listener) {
        ApiRequest.with(Controller.getContext(), url("oauth/access_token"))
                .withPostString("grant_type=authorization_code").withRequestAsFormUrlEncode()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        String token = result == null ? "" : result.optString("access_token");
                        if (success && !TextUtils.isEmpty(token)) {
                            Prefs.getInstance().put(PREF_TOKEN, token);
                            listener.onFinish(true, null);
                        } else {
                            listener.onFinish(false, "No access token");
                        }
                    }
                }).startRequest();
    }

    /** The photos loaded so far. */
    public static synchronized ArrayList<GalleryPhoto> getPhotos() {
        return new ArrayList<>(sPhotos);
    }

    /**
     * Loads the next page of photos after those loaded: true when it was added (or none is left),
     * false on a failure.
     */
    public static void loadMore(final OnFinishListener<Boolean> listener) {
        if (sAllLoaded) {
            listener.onFinish(true);
            return;
        }
        String page = "v1/users/self/media/recent?access_token=" + Uri.encode(Prefs.getInstance().get(PREF_TOKEN, ""))
                + (sNextMaxId == null ? "" : "&max_id=" + Uri.encode(sNextMaxId));
        ApiRequest.with(Controller.getContext(), url(page)).asGet()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        if (success && result != null) {
                            addPage(result);
                        }
                        listener.onFinish(success && result != null);
                    }
                }).startRequest();
    }

    private static synchronized void addPage(JSONObject result) {
        JSONArray data = result.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            sPhotos.add(new GalleryPhoto(data.optJSONObject(i)));
        }
        JSONObject pagination = result.optJSONObject("pagination");
        sNextMaxId = pagination == null ? null : pagination.optString("next_max_id", null);
        sAllLoaded = sNextMaxId == null;
    }

    public static boolean isAppInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE) != null;
    }

    public static void launchApp(Activity activity) {
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE));
    }

    /** Opens the Instagram app's page in the app store. */
    public static void downloadApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
