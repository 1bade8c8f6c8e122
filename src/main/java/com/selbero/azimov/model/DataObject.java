package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the content objects (events, venues, attendees, indexes...): one row of a content-database
 * table, identified by its serial and read lazily (hydrate) the first time a value is asked for.
 */
public abstract class DataObject {
    private static final String TAG = "DataObject";

    /** Columns every content table has. */
    public static final String COL_SERIAL = "serial";
    public static final String COL_ORIGINAL_SERIAL = "original_serial";
    public static final String COL_NAME = "name";
    public static final String COL_SUBTITLE = "subtitle";
    public static final String COL_PICTURE_URL = "picture_url";
    public static final String COL_DETAILS_DISPLAY_TYPE = "details_display_type";
    public static final String COL_REGISTRATION_REQUIREMENT = "registration_requirement";

    /** The data_extensions table: extra key/value pairs of an object (serial_ref, table_name = display type). */
    public static final String TABLE_DATA_EXTENSIONS = "data_extensions";

    /** Template fields: "{:name:}" is the value of the object's column "name". */
    private static final Pattern FIELD = Pattern.compile("\\{:([A-Za-z0-9_.]+):\\}");

    /** The row's serial; -1 for an object with no row yet. */
    protected int mSerial = -1;
    protected String mName;
    protected String mOriginalSerial;

    /** The row's values by column name, filled by do_hydrate. */
    protected final Map<String, String> mValues = new HashMap<>();
    private boolean mHydrated = false;

    public DataObject() {
    }

    public DataObject(long serial) {
        mSerial = (int) serial;
    }

    /** The long type name, e.g. "event". */
    public abstract String getType();

    /** The one-letter type, e.g. "e", used in navs and the user tables. */
    public abstract String getTypeShort();

    /** The content table that holds these objects. */
    public abstract String getTableName();

    /** Loads the row once; another thread asking meanwhile waits until it is read whole. */
    protected synchronized void hydrate() {
        if (!mHydrated) {
            do_hydrate();
            mHydrated = true;
        }
    }

    /** Reads the row (all its columns) from the object's table. */
    protected void do_hydrate() {
        if (mSerial < 0 || !Database.isDBOpened()) {
            return;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT * FROM " + getTableName() + " WHERE " + COL_SERIAL + " = ?",
                    new String[]{String.valueOf(mSerial)});
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        mValues.put(c.getColumnName(i), c.getString(i));
                    }
                }
                onHydrated();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "hydrate " + getTableName() + " " + mSerial, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Copies the common values of a freshly read row into fields. */
    protected void onHydrated() {
        mName = mValues.get(COL_NAME);
        mOriginalSerial = mValues.get(COL_ORIGINAL_SERIAL);
    }

    /** A column's text, or null. */
    public String getValue(String column) {
        hydrate();
        return mValues.get(column);
    }

    /** A column's integer, or the default when absent or not a number. */
    protected long getLongValue(String column, long defaultValue) {
        String value = getValue(column);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int serial() {
        return mSerial;
    }

    public String name() {
        hydrate();
        return mName;
    }

    public String subtitle() {
        return getValue(COL_SUBTITLE);
    }

    public String picture_url() {
        return getValue(COL_PICTURE_URL);
    }

    public String original_serial() {
        hydrate();
        return mOriginalSerial;
    }

    public boolean isType(String type) {
        return type != null && (type.equals(getType()) || type.equals(getTypeShort()));
    }

    /** The kind of details page ("event", "speaker", "exhibitor"...); the type when the row has none. */
    public String getDetailsDisplayType() {
        String type = getValue(COL_DETAILS_DISPLAY_TYPE);
        return TextUtils.isEmpty(type) ? getType() : type;
    }

    /** 0 when no registration is needed; above 0 when the object needs one. */
    public int getRegistrationRequirement() {
        return (int) getLongValue(COL_REGISTRATION_REQUIREMENT, 0);
    }

    /** The user's favorite state: 0 none, 1 favorite, 2 and up a rank. */
    public int getFavoriteStatus() {
        return 0;
    }

    public boolean isFavorite() {
        return getFavoriteStatus() > 0;
    }

    /** The object as an agenda entry (reminders, calendar), or null when it can't be one. */
    public AgendaObj getAgendaObj() {
        return null;
    }

    /** The path of the object's details page. */
    public String getNavPath() {
        return "/details";
    }

    /**
     * The value of a data extension of the object (table data_extensions: serial_ref = serial,
     * table_name = details display type), or null.
     */
    public String getDataExtensionByKey(String key) {
        if (!Database.isDBOpened()) {
            return null;
        }
        SqlQuery query = new SqlQuery("SELECT value FROM " + TABLE_DATA_EXTENSIONS)
                .sqlAppend(" WHERE serial_ref = ? AND table_name = ? AND key = ?")
                .sqlArgsAppend(String.valueOf(serial()))
                .sqlArgsAppend(getDetailsDisplayType())
                .sqlArgsAppend(key);
        Cursor c = null;
        try {
            c = Database.getDB().query(query);
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "getDataExtensionByKey " + key, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Fills a template: "{:column:}" gets the object's column value (or data extension of that
     * key), "{:SEMANTICS_x:}" and other setting keys the setting; extra values win over both.
     * Unknown fields become "". With urlEncode, the inserted values are URL-encoded.
     */
    public String formatObjectValues(Context context, String template, Map<String, String> extraValues,
                                     boolean urlEncode) {
        if (TextUtils.isEmpty(template)) {
            return template;
        }
        Matcher m = FIELD.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String field = m.group(1);
            String value = null;
            if (extraValues != null && extraValues.containsKey(field)) {
                value = extraValues.get(field);
            } else if (COL_SERIAL.equals(field)) {
                value = String.valueOf(serial());
            } else if (COL_NAME.equals(field)) {
                value = name();
            } else if ("type".equals(field)) {
                value = getType();
            } else {
                hydrate();
                if (mValues.containsKey(field)) {
                    value = mValues.get(field);
                } else if (field.matches("^[A-Z]+_.*")) {
                    value = Settings.getString(field, "");
                } else {
                    value = getDataExtensionByKey(field);
                }
            }
            if (value == null) {
                value = "";
            }
            if (urlEncode) {
                value = Uri.encode(value);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The serials of the objects of a type whose original serials are given (unknown ones are left
     * out).
     */
    public static List<Long> getSerialsFromOriginalSerials(String type, List<String> originalSerials) {
        List<Long> result = new ArrayList<>();
        String table = DataObjectUtil.getTableName(type);
        if (table == null || originalSerials == null || originalSerials.isEmpty() || !Database.isDBOpened()) {
            return result;
        }
        SqliteDB db = Database.getDB();
        // SQLite takes at most 999 arguments per statement
        for (int from = 0; from < originalSerials.size(); from += 500) {
            List<String> part = originalSerials.subList(from, Math.min(from + 500, originalSerials.size()));
            SqlQuery query = new SqlQuery("SELECT " + COL_SERIAL + " FROM " + table + " WHERE "
                    + COL_ORIGINAL_SERIAL + " IN (" + SqliteDB.makePlaceholders(part.size()) + ")")
                    .sqlArgsAppend(part.toArray(new String[part.size()]));
            Cursor c = null;
            try {
                c = db.query(query);
                while (c.moveToNext()) {
                    result.add(c.getLong(0));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "getSerialsFromOriginalSerials " + type, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    // ---- the details page: pictures, sharing, reading again

    /** The large picture; the picture when there is no large one. */
    public String picture_big_url() {
        String url = getValue("picture_big_url");
        return TextUtils.isEmpty(url) ? picture_url() : url;
    }

    /** Forgets the values read, so the next one asked for reads the row again. */
    public synchronized void refresh() {
        mHydrated = false;
        mValues.clear();
    }

    /** The subject of the e-mail that shares the object (setting SEMANTICS_share_email_subject). */
    public String getEmailSubject(Context context) {
        return shareText(context, "SEMANTICS_share_email_subject", com.selbero.azimov.R.string.share_email_subject);
    }

    /** The text that shares the object (setting SEMANTICS_share_email_message). */
    public String getEmailMessage(Context context) {
        return shareText(context, "SEMANTICS_share_email_message", com.selbero.azimov.R.string.share_email_message);
    }

    /** The short text that shares the object on Twitter (setting SEMANTICS_share_twitter_message). */
    public String getTwitterMessage(Context context) {
        return shareText(context, "SEMANTICS_share_twitter_message", com.selbero.azimov.R.string.share_twitter_message);
    }

    /** A template of the setting (else of the string resource) filled with the object's values. */
    private String shareText(Context context, String key, int defaultTemplate) {
        return formatObjectValues(context, Settings.getString(key, defaultTemplate), null, false).trim();
    }

    @Override
    public String toString() {
        return getType() + ":" + mSerial;
    }

    /** Opens the object's page. */
    public void openDetails() {
        ReplaceInfoUtil.post(this);
    }
}
