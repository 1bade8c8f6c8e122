package com.selbero.azimov.game;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Client of the game server (endpoints game and game_action) for the signed-in attendee. It
 * keeps the last state the server gave (tabs, the attendee's points and rank, the leaderboard):
 * the getters give it at once and ask the server again; each answer, and each action sent,
 * updates the state on the main thread and posts OnGameTabsUpdated,
 * OnGameUserGlobalStatsChanged and OnLeaderboardUpdated.
 */
public class GameApi {

    private static final String TAG = "GameApi";

    private static GameApi sInstance;

    // kept as the same lists, so holders of them see each update
    private final ArrayList<GameTab> mTabs = new ArrayList<>();
    private final ArrayList<GameLeader> mLeaders = new ArrayList<>();
    private GameUserGlobalStats mStats = new GameUserGlobalStats(null, null, null);

    public static synchronized GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }
        return sInstance;
    }

    public ArrayList<GameTab> getTabs() {
        refresh();
        return mTabs;
    }

    public GameUserGlobalStats getUserGlobalStats() {
        refresh();
        return mStats;
    }

    public ArrayList<GameLeader> getLeaderboard() {
        refresh();
        return mLeaders;
    }

    public void triggerAction(GameActionType type) {
        triggerAction(type, null, null);
    }

    public void triggerAction(GameActionType type, HashMap<String, Object> data) {
        triggerAction(type, data, null);
    }

    /**
     * Sends the action; the listener gets, on the main thread, whether the server scored it and
     * its message for the user (null when the server could not be reached).
     */
    public void triggerAction(GameActionType type, HashMap<String, Object> data, final OnFinishResultListener<String> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("action", type.name());
            body.put("data", new JSONObject(data == null ? new HashMap<String, Object>() : data));
        } catch (JSONException e) {
            Log.e(TAG, "action", e);
        }
        EbApiRequest.with(EbApiEndpoint.game_action).withJSONObject(body)
                .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject reply) {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    update(reply);
                                }
                                if (listener != null) {
                                    listener.onFinish(success && reply.optBoolean("success"),
                                            success ? reply.optString("message", null) : null);
                                }
                            }
                        });
                    }
                }).startRequest();
    }

    /**
     * Sends the action about a data object (its type and serial).
     */
    public void triggerActionWithDataObject(GameActionType type, DataObject dataObject) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type", dataObject.getType());
        data.put("serial", dataObject.serial());
        triggerAction(type, data);
    }

    /** Asks the server for the signed-in attendee's state. */
    private void refresh() {
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            return;
        }
        EbApiRequest.with(EbApiEndpoint.game).asGet().withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean success, final JSONObject reply) {
                if (success) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update(reply);
                        }
                    });
                }
            }
        }).startRequest();
    }

    /** Takes the state of a server answer and tells the bus. */
    private void update(JSONObject reply) {
        JSONArray tabs = reply.optJSONArray("tabs");
        mTabs.clear();
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            mTabs.add(new GameTab(tab.optString("label"), tab.optJSONArray("items")));
        }
        JSONArray leaders = reply.optJSONArray("leaderboard");
        mLeaders.clear();
        for (int i = 0; leaders != null && i < leaders.length(); i++) {
            JSONObject leader = leaders.optJSONObject(i);
            mLeaders.add(new GameLeader(leader.optLong("serial"), leader.optString("name"),
                    leader.optInt("points"), leader.optInt("rank")));
        }
        JSONObject stats = reply.optJSONObject("stats");
        mStats = stats == null ? new GameUserGlobalStats(null, null, null) : new GameUserGlobalStats(
                integer(stats, "points"), integer(stats, "rank"), integer(stats, "total_players"));
        BusProvider.post(new OnGameTabsUpdated(mTabs));
        BusProvider.post(new OnGameUserGlobalStatsChanged(mStats));
        BusProvider.post(new OnLeaderboardUpdated(mLeaders));
    }

    private static Integer integer(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
    }
}
