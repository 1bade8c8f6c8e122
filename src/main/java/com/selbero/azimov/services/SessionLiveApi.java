package com.selbero.azimov.services;

import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session-live server (setting AUTH_session_live_url): which sessions have live polls, and
 * how many users, polls and shared contents a session has now. Sessions are named by their
 * original serials. The listeners are called off the main thread.
 */
public class SessionLiveApi {

    private static SessionLiveApi sInstance;

    /** The live counts of one session, or a failure. */
    public interface OnSessionLiveInfoListener {
        void onSessionLiveInfo(int radarCount, int pollCount, int contentCount);

        void onFailed();
    }

    public static synchronized SessionLiveApi getInstance() {
        if (sInstance == null) {
            sInstance = new SessionLiveApi();
        }
        return sInstance;
    }

    private static String url(String path) {
        return Settings.getString("AUTH_session_live_url") + path;
    }

    /** The ids of the sessions that have polls: (true, ids), or (false, null) on a failure. */
    public void getSessionsWithPoll(final OnFinishResultListener<ArrayList<String>> listener) {
        ApiRequest.with(Controller.getContext(), url("polls")).asGet()
                .withJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray result) {
                        if (!success || result == null) {
                            listener.onFinish(false, null);
                            return;
                        }
                        ArrayList<String> ids = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            ids.add(result.optString(i));
                        }
                        listener.onFinish(true, ids);
                    }
                }).startRequest();
    }

    /** The session (event) of a session id, or null when the content database has none. */
    public static DataObject getDataObjectBySessionId(String sessionId) {
        List<Long> serials = DataObject.getSerialsFromOriginalSerials(Event.TYPE, Collections.singletonList(sessionId));
        return serials.isEmpty() ? null : new Event(serials.get(0));
    }

    /** The live counts of the object's session. */
    public void getSessionLiveInfo(DataObject dataObject, final OnSessionLiveInfoListener listener) {
        ApiRequest.with(Controller.getContext(), url("sessions/" + Uri.encode(dataObject.original_serial()))).asGet()
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject result) {
                        if (success && result != null) {
                            listener.onSessionLiveInfo(result.optInt("radar_count"), result.optInt("poll_count"),
                                    result.optInt("content_count"));
                        } else {
                            listener.onFailed();
                        }
                    }
                }).startRequest();
    }
}
