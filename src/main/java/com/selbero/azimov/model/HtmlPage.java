package com.selbero.azimov.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTML pages of the content database, cached in memory by name once built; the cache is dropped
 * when a new database opens.
 */
public class HtmlPage {

    private static final Map<String, String> sCache = new ConcurrentHashMap<>();

    private HtmlPage() {
    }

    public static void clearCache() {
        sCache.clear();
    }
}
