package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One intro page, a row of the content database's intro table: picture, title (which may hold
 * {:user_full_name:}), text, the labels of its action and skip buttons, its type (what the action
 * does) and whether it is mandatory (no skip).
 */
public class Intro implements Serializable {

    private static final String TAG = "Intro";

    /** What a page's action does. */
    public enum IntroType {
        PLAIN, LOGIN, IMPORT_LINKEDIN, IMPORT_FACEBOOK, ATTENDEES_OPTIN, IBEACON, ACTIVATE_BADGE
    }

    private IntroType mType;
    private String mName;
    private String mDesc;
    private String mPictureUrl;
    private String mActionText;
    private String mActionSkipText;
    private boolean mMandatory;

    /** The intro pages in their order; empty without a database. */
    public static List<Intro> getIntros() {
        List<Intro> intros = new ArrayList<>();
        if (!Database.isDBOpened()) {
            return intros;
        }
        Cursor c = null;
        try {
            c = Database.getDB().query("SELECT type, name, description, picture_url, action_text, action_skip_text,"
                    + " mandatory FROM intro ORDER BY sort_order, serial");
            while (c.moveToNext()) {
                Intro intro = new Intro();
                intro.mType = parseType(c.getString(0));
                intro.mName = c.getString(1);
                intro.mDesc = c.getString(2);
                intro.mPictureUrl = c.getString(3);
                intro.mActionText = c.getString(4);
                intro.mActionSkipText = c.getString(5);
                intro.mMandatory = c.getInt(6) != 0;
                intros.add(intro);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getIntros", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return intros;
    }

    /** The type of that name; PLAIN for an unknown one. */
    private static IntroType parseType(String type) {
        try {
            return IntroType.valueOf(type.trim().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return IntroType.PLAIN;
        }
    }

    public IntroType getIntroType() {
        return mType;
    }

    public String name() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String picture_url() {
        return mPictureUrl;
    }

    public String getActionText() {
        return mActionText;
    }

    public String getActionSkipText() {
        return mActionSkipText;
    }

    public boolean isMandatory() {
        return mMandatory;
    }
}
