package com.pritelor.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Logging on top of android.util.Log. A tag may be a String or the object that logs, whose class
 * name is then used.
 */
public class Log {

    /** The same message from the same source is written at most once in this many milliseconds. */
    private static final long LIMIT_MILLIS = 60 * 1000;
    private static final Map<String, Long> sLastLogged = new HashMap<>();

    protected Log() {
    }

    private static String tag(Object tag) {
        if (tag == null) return "Log";
        if (tag instanceof String) return (String) tag;
        if (tag instanceof Class) return ((Class<?>) tag).getSimpleName();
        return tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, Throwable t) {
        android.util.Log.w(tag(tag), t);
    }

    public static void w(Object tag, String msg, Throwable t) {
        android.util.Log.w(tag(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable t) {
        android.util.Log.e(tag(tag), String.valueOf(msg), t);
    }

    /** The name of the method that calls this one. */
    public static String currentMethodName() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < trace.length - 1; i++) {
            if (trace[i].getMethodName().equals("currentMethodName")) {
                return trace[i + 1].getMethodName();
            }
        }
        return "";
    }

    /**
     * True when the same message from the same source was already logged within the last minute;
     * otherwise records it and returns false.
     */
    public static synchronized boolean shouldLimitLogging(Object source, String msg, Throwable t) {
        String key = tag(source) + ":" + msg + ":" + (t == null ? "" : t.getClass().getName());
        long now = System.currentTimeMillis();
        Long last = sLastLogged.get(key);
        if (last != null && now - last < LIMIT_MILLIS) {
            return true;
        }
        sLastLogged.put(key, now);
        return false;
    }
}
