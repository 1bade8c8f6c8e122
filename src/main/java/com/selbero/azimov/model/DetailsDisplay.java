package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a details page, a row of the content database's details_display table: for a
 * details type, the section's style, tab, title and style options, in sort order.
 */
public class DetailsDisplay {

    private static final String TAG = "DetailsDisplay";

    /** The kinds of section. */
    public enum EStyle implements IStyle {
        /** Name, subtitle, picture and favorite button. */
        HEADER,
        /** The text of a column (option "field", default "description"), folded after a few lines. */
        DESCRIPTION,
        /** The event's own time and place. */
        TIME_PLACE,
        /** The sessions of the object: an event's sub-sessions, a venue's or an attendee's sessions. */
        SESSIONS,
        /** The attendee with its tags. */
        TAGS,
        /** Label and value rows (option "fields": [{"key", "label"}]). */
        FIELDS,
        /** The session's live polls: its counts on the session-live server. */
        SESSION_LIVE_POLLS,
        /** The feedback forms of the object's data extension "feedback" (FeedbackAdapter). */
        FEEDBACK
    }

    private final long mTabSerial;
    private final String mStyle;
    private final String mTitle;
    private final JSONObject mOptions;

    public DetailsDisplay(long serial, long tabSerial, String style, String title, String options) {
        mTabSerial = tabSerial;
        mStyle = style;
        mTitle = title;
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(options)) {
            try {
                json = new JSONObject(options);
            } catch (JSONException e) {
                Log.w(TAG, "options of section " + serial + " are not a JSON object");
            }
        }
        mOptions = json;
    }

    /**
     * The sections of a details type in their order; a header and the description when the
     * content database configures none.
     */
    public static List<DetailsDisplay> getDisplays(String detailsType) {
        List<DetailsDisplay> displays = new ArrayList<>();
        if (Database.isDBOpened()) {
            Cursor c = null;
            try {
                c = Database.getDB().query("SELECT serial, details_display_tab_ref, style, title, options"
                        + " FROM details_display WHERE details_display_type = ? ORDER BY sort_order, serial",
                        new String[]{detailsType});
                while (c.moveToNext()) {
                    displays.add(new DetailsDisplay(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                            c.getString(4)));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "sections of " + detailsType, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        if (displays.isEmpty()) {
            displays.add(new DetailsDisplay(0, 0, EStyle.HEADER.name(), null, null));
            displays.add(new DetailsDisplay(0, 0, EStyle.DESCRIPTION.name(), null, null));
        }
        return displays;
    }

    /** The serial of the section's tab; 0 puts it in the first tab. */
    public long getTabSerial() {
        return mTabSerial;
    }

    /** The style, or null when the row names one this app doesn't know. */
    public EStyle getStyle() {
        try {
            return mStyle == null ? null : EStyle.valueOf(mStyle.trim().toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public JSONObject getOptions() {
        return mOptions;
    }

    /** The style of a section, as the data extension adapters are given it. */
    public interface IStyle {
    }
}
