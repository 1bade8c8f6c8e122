/*
 * Builds and sends one HTTP request: the with/as setters record URL, method, body, content type,
 * headers, query values, listeners and Prefs keys on the instance, and startRequest runs execute
 * on a shared pool. execute opens the connection with the query values added, writes the body,
 * reads the reply or error stream and records the status, then deliver parses JSON and calls the
 * listeners. All setters are meant to be called before startRequest, since the worker thread reads
 * the same fields.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent HTTP request over HttpURLConnection. startRequest() sends it on a worker thread and the
 * listeners are called on that worker thread (never on the caller's thread).
 */
public class ApiRequest {

    private static final String TAG = "ApiRequest";

    /**
     * A server that does not connect in 15 s or answer within 30 s ends in an IOException and a
     * failed result.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";

    /**
     * A cached pool starts a thread whenever none is idle, so requests run side by side without a
     * fixed limit.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiRequest");
            // Pending requests never keep the process alive.
            t.setDaemon(true);
            return t;
        }
    });

    public interface OnJsonArrayListener {
        void onJsonArrayReady(boolean success, @Nullable JSONArray result);
    }

    public interface OnJsonObjectListener {
        void onJsonObjectReady(boolean success, @Nullable JSONObject result);
    }

    protected final Context mContext;
    protected final String mUrl;

    // null: POST when there is a body, GET otherwise
    private String mMethod;
    private String mBody;
    private String mContentType;
    /**
     * Kept in insertion order; the same name given twice keeps the last value.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    private OnStringListener mStringListener;
    private OnJsonObjectListener mJsonObjectListener;
    private OnJsonArrayListener mJsonArrayListener;

    private String mVersionPrefKey;
    private String mLastSuccessfulTimestampPrefKey;

    // HTTP status of the reply; 0 until a reply came (or when none could be had)
    private volatile int mResponseCode;

    protected ApiRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public static ApiRequest with(Context context, String url) {
        return new ApiRequest(context, url);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * @return the HTTP status of the reply, 0 when no reply was received (yet)
     */
    public int getResponseCode() {
        // Written by the worker thread; volatile so other threads see the latest value.
        return mResponseCode;
    }

    public ApiRequest asGet() {
        mMethod = METHOD_GET;
        return this;
    }

    public ApiRequest asPut() {
        mMethod = METHOD_PUT;
        return this;
    }

    /**
     * Raw body, sent as it is; a request with a body and neither asGet() nor asPut() is a POST.
     */
    public ApiRequest withPostString(String body) {
        mBody = body;
        // Keeps a type chosen earlier: form-encoding set before or after the body wins over
        // text/plain.
        if (mContentType == null) {
            mContentType = "text/plain; charset=utf-8";
        }
        return this;
    }

    /**
     * Marks the body as an HTML form (key=value&amp;...).
     */
    public ApiRequest withRequestAsFormUrlEncode() {
        mContentType = "application/x-www-form-urlencoded; charset=utf-8";
        return this;
    }

    public ApiRequest withJSONObject(JSONObject json) {
        // A null object clears the body, so without asPut or asGet the request becomes a GET.
        mBody = json == null ? null : json.toString();
        mContentType = "application/json; charset=utf-8";
        return this;
    }

    public ApiRequest withHeader(String name, String value) {
        // Empty names and null values are ignored.
        if (!TextUtils.isEmpty(name) && value != null) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public ApiRequest withStringListener(OnStringListener listener) {
        mStringListener = listener;
        return this;
    }

    public ApiRequest withJsonObjectListener(OnJsonObjectListener listener) {
        mJsonObjectListener = listener;
        return this;
    }

    public ApiRequest withJsonArrayListener(OnJsonArrayListener listener) {
        mJsonArrayListener = listener;
        return this;
    }

    /**
     * After a successful reply, its "version" value is stored in Prefs under this key.
     */
    public ApiRequest withVersionPrefKey(String prefKey) {
        mVersionPrefKey = prefKey;
        return this;
    }

    /**
     * After a successful reply, the time (UTC, "yyyy-MM-dd HH:mm:ss") is stored in Prefs under
     * this key.
     */
    public ApiRequest withLastSuccessfulTimestampPrefKey(String prefKey) {
        mLastSuccessfulTimestampPrefKey = prefKey;
        return this;
    }

    /**
     * Sends the request on a worker thread.
     */
    public void startRequest() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private String getMethod() {
        if (mMethod != null) {
            return mMethod;
        }
        // A PUT without a body sends none; a body with no method set makes a POST.
        return mBody != null ? METHOD_POST : METHOD_GET;
    }

    /**
     * Runs the request on the current thread and calls the listeners.
     */
    protected void execute() {
        boolean success = false;
        String response = null;

        // With no URL nothing is sent, but the listeners are still called with a failure.
        if (TextUtils.isEmpty(mUrl)) {
            Log.w(TAG, "No URL for request");
        } else {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urlWithValues()).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                String method = getMethod();
                connection.setRequestMethod(method);
                // Set before the caller's headers, so withHeader("Accept", ...) replaces it.
                connection.setRequestProperty("Accept", "application/json, text/plain, */*");
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                // A GET never sends a body, even when one was set.
                if (mBody != null && !METHOD_GET.equals(method)) {
                    byte[] bytes = mBody.getBytes("UTF-8");
                    connection.setDoOutput(true);
                    // Set after the caller's headers, so it replaces a Content-Type given with
                    // withHeader.
                    connection.setRequestProperty("Content-Type", mContentType);
                    // The length counts UTF-8 bytes, not characters: "é" counts 2.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                }

                int code = connection.getResponseCode();
                mResponseCode = code;
                // Only 2xx counts as success; a 304 is a failure.
                success = code >= 200 && code < 300;
                // The error stream can be null, which leaves response null.
                InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                response = in == null ? null : readFully(in);
                if (!success) {
                    Log.w(TAG, method + " " + mUrl + " -> HTTP " + code);
                }
            } catch (IOException e) {
                // Covers timeouts and unreachable hosts; mResponseCode keeps 0 unless a status was
                // read before the failure.
                Log.w(TAG, "Request failed: " + mUrl, e);
                success = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Runs exactly once per execute, whether it succeeded or not.
        deliver(success, response);
    }

    private void deliver(boolean success, String response) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        boolean jsonObjectOk = false;
        boolean jsonArrayOk = false;

        // Only successful replies are parsed; an error body reaches only the string listener.
        if (success && response != null) {
            String trimmed = response.trim();
            // The first non-blank character picks the type; a plain-text reply such as "ok" gives
            // false to both JSON listeners.
            if (trimmed.startsWith("{")) {
                try {
                    jsonObject = new JSONObject(trimmed);
                    jsonObjectOk = true;
                } catch (JSONException e) {
                    Log.w(TAG, "Reply is not a JSON object: " + mUrl);
                }
            } else if (trimmed.startsWith("[")) {
                try {
                    jsonArray = new JSONArray(trimmed);
                    jsonArrayOk = true;
                } catch (JSONException e) {
                    Log.w(TAG, "Reply is not a JSON array: " + mUrl);
                }
            }
        }

        if (success) {
            // Runs on every success: the timestamp is stored even for a non-JSON reply, the
            // version only from a JSON object.
            storeMarkers(jsonObject);
        }

        try {
            if (mStringListener != null) {
                // The third argument tells the listener it runs on a worker thread.
                mStringListener.onStringReady(success, response, true);
            }
            if (mJsonObjectListener != null) {
                mJsonObjectListener.onJsonObjectReady(jsonObjectOk, jsonObject);
            }
            if (mJsonArrayListener != null) {
                mJsonArrayListener.onJsonArrayReady(jsonArrayOk, jsonArray);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Listener failed for " + mUrl, t);
        }
    }

    private void storeMarkers(@Nullable JSONObject reply) {
        try {
            // An absent or JSON-null "version" leaves the stored value as it was; a number such as
            // 12 is stored as "12".
            if (mVersionPrefKey != null && reply != null && reply.has("version") && !reply.isNull("version")) {
                Prefs.getInstance().put(mVersionPrefKey, reply.optString("version"));
            }
            if (mLastSuccessfulTimestampPrefKey != null) {
                Prefs.getInstance().put(mLastSuccessfulTimestampPrefKey, utcNow());
            }
        } catch (Throwable t) {
            // A failure to store is logged and does not stop the listeners being called.
            Log.w(TAG, "Could not store the request markers", t);
        }
    }

    static String utcNow() {
        // Made for each call, since SimpleDateFormat is not thread-safe and requests run on
        // several threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decodes all bytes at once, so a multi-byte character split across two 8 KB chunks
            // still decodes correctly.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // --- values of a request

    /** Adds the values as URL query parameters (JSON arrays and objects as their text). */
    public ApiRequest withValues(Map<String, Object> values) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // String.valueOf turns null into "null" and a JSON array or object into its text; a
            // repeated key replaces the earlier value.
            mValues.put(value.getKey(), String.valueOf(value.getValue()));
        }
        return this;
    }

    private final Map<String, String> mValues = new LinkedHashMap<>();

    private String urlWithValues() {
        android.net.Uri.Builder url = android.net.Uri.parse(mUrl).buildUpon();
        for (Map.Entry<String, String> value : mValues.entrySet()) {
            // Values are URL-encoded and added after any query the URL already has.
            url.appendQueryParameter(value.getKey(), value.getValue());
        }
        return url.build().toString();
    }
}
