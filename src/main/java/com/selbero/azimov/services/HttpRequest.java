package com.selbero.azimov.services;

import android.graphics.Bitmap;

import com.selbero.azimov.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request, run by HttpQueue: a GET, or, when onWrite gives a form map, a multipart POST
 * whose Bitmap value is sent as a JPEG file part. onRead reads a successful reply; onFinish tells
 * whether the request succeeded. Both are called on the thread that runs the request.
 */
public abstract class HttpRequest {

    private static final String TAG = "HttpRequest";
    private static final String BOUNDARY = "----HttpRequestBoundary7MA4YWxkTrZu0gW";

    /** The address of the request. */
    public abstract String uri();

    /** The form to post (field name to String or Bitmap), or null for a GET. */
    protected Object onWrite() throws IOException {
        return null;
    }

    /** Reads the reply of a request that succeeded (HTTP 2xx). */
    protected void onRead(HttpURLConnection connection) throws IOException {
    }

    /** The end of the request: true when it was sent and answered with HTTP 2xx. */
    protected void onFinish(boolean success) {
    }

    /** The image of the form's file part; null sends the Bitmap the form holds. */
    protected Bitmap image() {
        return null;
    }

    /** Sends the request on the current thread, then reads the reply and tells onFinish. */
    public void execute() {
        boolean success = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            Object form = onWrite();
            if (form instanceof Map) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                writeMultipart(out, (Map<?, ?>) form);
                out.close();
            }
            int code = connection.getResponseCode();
            success = code >= 200 && code < 300;
            if (success) {
                onRead(connection);
            } else {
                Log.w(TAG, uri() + " -> HTTP " + code);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Request failed: " + uri(), e);
            success = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        onFinish(success);
    }

    private void writeMultipart(DataOutputStream out, Map<?, ?> form) throws IOException {
        for (Map.Entry<?, ?> field : form.entrySet()) {
            out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"");
            if (field.getValue() instanceof Bitmap) {
                Bitmap bitmap = image() != null ? image() : (Bitmap) field.getValue();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                out.writeBytes("; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                out.write(jpeg.toByteArray());
            } else {
                out.writeBytes("\r\n\r\n");
                out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + BOUNDARY + "--\r\n");
    }

    /** The reply's body as text. */
    protected static String readText(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            text.write(chunk, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
