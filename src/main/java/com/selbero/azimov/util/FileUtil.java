package com.selbero.azimov.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy a stream into a file, delete a file or a folder with all it holds.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Writes the whole stream into the file (replacing it) and closes the stream. The parent
     * folder is created when missing.
     */
    public static void writeInputToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.w(TAG, "Could not create " + parent);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /** Copies everything from in to out; closes neither. Returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Deletes the file, or the folder and everything in it. Returns true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
