package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files downloaded from URLs (images, theme files), kept in the app's cache folder under
 * "filecache". A URL's file is named by the MD5 of the URL plus ".dat"; files shipped in the
 * app's assets/cache folder are copied in under their own names, which follow the same rule.
 */
public class FileCache {

    private static final String TAG = "FileCache";
    private static final String FOLDER = "filecache";
    private static final String EXTENSION = ".dat";

    private static FileCache sInstance = null;

    private FileCache() {
    }

    public static synchronized FileCache getInstance() {
        if (sInstance == null) {
            sInstance = new FileCache();
        }
        return sInstance;
    }

    /** The cache folder (external cache when there is one, else internal), created if missing. */
    public File getFolder() {
        Context context = Controller.getContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File folder = new File(base, FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "Could not create " + folder);
        }
        return folder;
    }

    /** The file name that a URL is cached under. */
    public static String fileNameForUrl(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString() + EXTENSION;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return Integer.toHexString(url.hashCode()) + EXTENSION;
        }
    }

    /**
     * Stores the stream as a cached file of that name (".dat" is added when missing) and closes
     * it. Returns the file, or null when it could not be written.
     */
    public File addDatFileToCache(String fileName, InputStream in) {
        String name = fileName.endsWith(EXTENSION) ? fileName : fileName + EXTENSION;
        File file = new File(getFolder(), name);
        File temp = new File(getFolder(), name + ".part");
        try {
            FileUtil.writeInputToFile(in, temp);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "Could not replace " + file);
            }
            if (!temp.renameTo(file)) {
                Log.w(TAG, "Could not store " + file);
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "addDatFileToCache " + fileName, e);
            FileUtil.delete(temp);
            return null;
        }
    }

    /** Stores the stream as the cached file of the URL. */
    public File addUrlToCache(String url, InputStream in) {
        return addDatFileToCache(fileNameForUrl(url), in);
    }

    /** The cached file of the URL, or null when it isn't cached. */
    public File getFile(String url) {
        File file = new File(getFolder(), fileNameForUrl(url));
        return file.exists() ? file : null;
    }

    /**
     * The cached file of the URL, downloaded first when it isn't cached yet. Blocks: call it off
     * the main thread. Null when the download fails.
     */
    public File fetch(String url) {
        File file = getFile(url);
        if (file != null) {
            return file;
        }
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    Log.w(TAG, "HTTP " + code + " for " + url);
                    return null;
                }
            }
            return addUrlToCache(url, connection.getInputStream());
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "fetch " + url + ": " + e);
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** The cached image of the URL, decoded, or null. */
    public Bitmap getBitmap(String url) {
        File file = getFile(url);
        return (file == null) ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Told when a file asked for is in the cache (file), or could not be had (errorMsg). */
    public interface Listener {
        void resourceLoaded(String uri, File file, String errorMsg, boolean newThread);
    }

    /**
     * Writes the bitmap into the cache folder under that name; an existing file is kept unless
     * replace. Returns the file, or null when it could not be written.
     */
    public File save(boolean replace, Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) {
        File file = new File(getFolder(), name);
        if (file.exists() && !replace) {
            return file;
        }
        if (bitmap == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(format, quality, out)) {
                return file;
            }
        } catch (IOException e) {
            Log.e(TAG, "save " + name, e);
        }
        FileUtil.delete(file);
        return null;
    }

    /** Frees the decoded images kept in memory. */
    public void emptyCaches() {
        ImageUtil.clearMemory();
    }

    /** Receives a bitmap loaded from a URL (null when it can't be had), and whether on a worker thread. */
    public interface ListenerBitmap {
        void resourceLoaded(String requestedUrl, Bitmap fileDownloaded, boolean newThread);
    }

    // ---- pictures kept in memory

    private static final LruCache<String, Drawable> sDrawables = new LruCache<>(64);

    /** The image of the URL if it is in memory, else null. */
    public static Bitmap getMemoryBitmap(String url) {
        return ImageUtil.memoryBitmap(url);
    }

    /** The drawable kept under the key, or null. */
    public static Drawable getMemoryDrawable(String key) {
        return key == null ? null : sDrawables.get(key);
    }

    public static void addMemoryDrawable(String key, Drawable drawable) {
        sDrawables.put(key, drawable);
    }
}
