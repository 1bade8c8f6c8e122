package com.selbero.azimov.util;

import android.os.AsyncTask;

import com.selbero.azimov.services.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Loads JSON feeds: a task that fetches the URL it is executed with and hands the feed's object
 * to its listener on the main thread.
 */
public final class JSONUtil {

    private static final String TAG = "JSONUtil";

    private JSONUtil() {
    }

    /** What waits for a feed: started, then finished with the feed or failed. */
    public interface OnJsonFeedListener {
        void onJsonFeedLoadStarted();

        void onJsonFeedLoadFinished(JSONObject json);

        void onJsonFeedLoadFailed();
    }

    /** A task to execute with the feed's URL; a reply that isn't a JSON object fails. */
    public static AsyncTask<String, Void, JSONObject> makeLoadJsonFeedAsyncTask(final OnJsonFeedListener listener) {
        return new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                listener.onJsonFeedLoadStarted();
            }

            @Override
            protected JSONObject doInBackground(final String... urls) {
                final JSONObject[] feed = new JSONObject[1];
                new HttpRequest() {
                    @Override
                    public String uri() {
                        return urls[0];
                    }

                    @Override
                    protected void onRead(HttpURLConnection connection) throws IOException {
                        try {
                            feed[0] = new JSONObject(readText(connection));
                        } catch (JSONException e) {
                            Log.w(TAG, "Not a JSON feed: " + urls[0], e);
                        }
                    }
                }.execute();
                return feed[0];
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                if (json != null) {
                    listener.onJsonFeedLoadFinished(json);
                } else {
                    listener.onJsonFeedLoadFailed();
                }
            }
        };
    }
}
