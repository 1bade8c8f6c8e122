/*
 * Downloads a URL into a file on a daemon thread and keeps each running download in a static map
 * keyed by URL, so a second call for the same URL joins the running download instead of starting
 * another. download registers the task under the map's lock, attaches the listeners, and starts
 * the thread only when it created the entry. run fetches over HttpURLConnection, deletes the file
 * on failure, drops the map entry and only then tells the finish listener. Progress listeners sit
 * in a copy-on-write list, so callers can add one while the download thread is iterating it.
 */
package com.selbero.azimov.services;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads one URL into a file on its own thread. A running download can be found by its URL,
 * so a caller that comes later can listen to it too. Progress listeners are called as bytes
 * arrive (only when the size is known); the finish listener once, with the result, on the
 * download thread.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Every read and write of this map holds its own lock. An entry lives from download until run
     * ends, and it is removed before the finish listener runs, so a download started from inside
     * that listener begins anew.
     */
    private static final Map<String, FileDownloader> sTasks = new HashMap<>();

    private final String mUrl;
    private final File mDestination;
    private final List<OnProgressListener> mProgressListeners = new CopyOnWriteArrayList<>();
    /**
     * Written on caller threads and read once on the download thread at the end. A later download
     * call for the same URL replaces the earlier listener, so only the last one set hears the
     * result.
     */
    private volatile OnFinishListener mOnFinishListener;

    private FileDownloader(String url, File destination) {
        mUrl = url;
        mDestination = destination;
    }

    /**
     * @return the download of this URL that is running now, or null
     */
    @Nullable
    public static FileDownloader getFileDownloaderTask(String url) {
        synchronized (sTasks) {
            return sTasks.get(url);
        }
    }

    /**
     * Starts downloading url into destination, unless that URL is being downloaded already; then
     * the listeners are added to the running download.
     *
     * @return the download
     */
    public static FileDownloader download(String url, File destination, @Nullable OnProgressListener progressListener,
                                          @Nullable OnFinishListener onFinishListener) {
        FileDownloader task;
        // The check and the insert happen under one lock, so only the caller that created the
        // entry starts a thread. A joining caller's destination argument is ignored; the file goes
        // where the first call said.
        boolean start = false;
        synchronized (sTasks) {
            task = sTasks.get(url);
            if (task == null) {
                task = new FileDownloader(url, destination);
                sTasks.put(url, task);
                start = true;
            }
        }
        if (progressListener != null) {
            task.addFileDownloadingListener(progressListener);
        }
        if (onFinishListener != null) {
            task.setOnFinishListener(onFinishListener);
        }
        if (start) {
            final FileDownloader runTask = task;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTask.run();
                }
            }, "FileDownloader");
            // A daemon thread does not keep the process alive while it downloads.
            thread.setDaemon(true);
            thread.start();
        }
        return task;
    }

    public String getUrl() {
        return mUrl;
    }

    public void addFileDownloadingListener(OnProgressListener listener) {
        if (listener != null) {
            mProgressListeners.add(listener);
        }
    }

    /**
     * Replaces the listener told of the result.
     */
    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    private void run() {
        boolean success = false;
        try {
            // An empty URL counts as a failure without any connection; fetch returns false for a
            // reply outside 2xx.
            success = !TextUtils.isEmpty(mUrl) && fetch();
        } catch (IOException e) {
            Log.w(TAG, "Download failed: " + mUrl, e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Download failed: " + mUrl, e);
        }
        // On any failure, whatever exists at the destination is removed, including a file that was
        // there before a non-2xx reply.
        if (!success && mDestination.exists() && !mDestination.delete()) {
            Log.w(TAG, "Could not delete partial file " + mDestination);
        }

        synchronized (sTasks) {
            sTasks.remove(mUrl);
        }

        OnFinishListener listener = mOnFinishListener;
        if (listener != null) {
            // A throwing listener is only logged, so the exception does not end the thread
            // unreported.
            try {
                listener.onFinish(success);
            } catch (Throwable t) {
                Log.e(TAG, "Finish listener failed", t);
            }
        }
    }

    private boolean fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Sends the GET and waits for the status line; a timeout here surfaces as an
            // IOException caught in run.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "GET " + mUrl + " -> HTTP " + code);
                return false;
            }

            // This is -1 when the server gives no length, and then no progress is reported. With
            // 40000 bytes, reads of up to 16384 report, for example, 16384, 32768 and 40000 of
            // 40000; shorter reads mean more calls.
            long total = connection.getContentLength();
            File parent = mDestination.getParentFile();
            // A failed mkdirs is only logged; opening the FileOutputStream then throws, and run
            // treats that as a failed download.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w(TAG, "Could not create " + parent);
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(mDestination);
            try {
                byte[] buffer = new byte[16 * 1024];
                long completed = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completed += n;
                    if (total > 0) {
                        for (OnProgressListener listener : mProgressListeners) {
                            listener.onProgressChange(completed, total);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
