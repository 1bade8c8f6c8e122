package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts to share.
 */
public final class ShareUtil {

    private static final Pattern FIELD = Pattern.compile("\\{:([A-Za-z0-9_.]+):\\}");

    private ShareUtil() {
    }

    /** The text with each "{:KEY:}" replaced by the setting KEY ("" when unset); null stays null. */
    public static String formatSettingsValues(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher m = FIELD.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(Settings.getString(m.group(1), "")));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
