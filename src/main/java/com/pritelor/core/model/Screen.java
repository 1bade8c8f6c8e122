/*
 * Builds a screen's display title, analytics name and URL parameter map once, at construction,
 * from a nav, raw config strings and a whitelist of parameter names. The title and the analytics
 * name both go through the same text substitution: values from the nav's data object, then a
 * choice among "|"-separated alternatives. The analytics name can fall back to the finished title,
 * so the title must be processed first. All three results are fixed after construction and only
 * read back by the getters.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen title, analytics name and url parameters built from a nav and the ui config.
 */
public class Screen {

    /**
     * Marks an alternative that names a setting key whose value is looked up, rather than literal
     * text.
     */
    private static final CharSequence SEMANTICS = "SEMANTICS_";

    private String mTitle;
    private Map<String, String> mParamMap = new HashMap<>();

    private String mAnalytics;

    public Screen(Nav nav, String title, String analytics, boolean disableAnalytics, String params, Set<String> allowedParams) {
        // Must run before processAnalytics, which reads getTitle() as its fallback when no
        // analytics string is given.
        processTitle(nav, title);
        if (disableAnalytics) {
            mAnalytics = "";
        } else {
            processAnalytics(nav, analytics);
        }
        processParams(params, allowedParams);
    }

    private void processParams(String params, Set<String> allowedParams) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String parameterName = iterator.next();
                    // Keys not in allowedParams are dropped silently; a key's value is stored as a
                    // string.
                    if (allowedParams.contains(parameterName)) {
                        mParamMap.put(parameterName, jsonObject.getString(parameterName));
                    }
                }
            } catch (JSONException e) {
                // On a parse error, entries put before the failure stay in the map.
                e.printStackTrace();
            }
        }
    }

    private void processTitle(Nav nav, String title) {
        String processedTitle = stringReplace(nav, title);
        // A null title becomes "", so getTitle() does not return null.
        mTitle = processedTitle == null ? "" : processedTitle;
    }

    private String stringReplace(Nav nav, String string) {
        if (!TextUtils.isEmpty(string)) {
            DataObject object = nav.obj();
            if (object != null) {
                string = object.formatObjectValues(Controller.getContext(), string, null, false);
            }

            // Alternatives separated by "|": the first plain one, or the first semantic setting with a value
            String[] stringArray = string.split("\\|");
            // Example: "SEMANTICS_x|Sessions" with SEMANTICS_x unset yields "Sessions". If every
            // part is semantic and empty, the formatted whole string is returned unchanged.
            for (String s : stringArray) {
                if (s.contains(SEMANTICS)) {
                    String settingsString = Settings.getString(s);
                    if (!TextUtils.isEmpty(settingsString)) {
                        string = settingsString;
                        break;
                    }
                    continue;
                }

                string = s;
                break;
            }
        }

        return string;
    }

    private void processAnalytics(Nav nav, String analytics) {
        // Fallback order: the given analytics string, then the processed title, then the nav's
        // query-string title.
        if (TextUtils.isEmpty(analytics)) {
            analytics = getTitle();
        }

        if (TextUtils.isEmpty(analytics)) {
            analytics = nav.getTitleFromQueryString();
        }

        if (!TextUtils.isEmpty(analytics)) {
            // Example: "Detail {:nav.id:}" with query id=42 becomes "Detail 42"; then the same
            // substitution as the title is applied.
            Pattern pattern = Pattern.compile("\\{:nav\\.(.+?):\\}");
            Matcher matcher = pattern.matcher(analytics);
            while (matcher.find()) {
                String analyticsComponent = matcher.group();
                String analyticsValue = analyticsComponent.replace("{:nav.", "").replace(":}", "");
                String queryValue = nav.getQueryString(analyticsValue);
                analytics = analytics.replace(analyticsComponent, queryValue);
            }

            analytics = stringReplace(nav, analytics);
        }

        mAnalytics = analytics == null ? "" : analytics;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAnalytics() {
        return mAnalytics;
    }

    public Map<String, String> getParams() {
        return mParamMap;
    }

}
