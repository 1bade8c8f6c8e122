/*
 * Keeps app-wide settings in a single SharedPrefs store, reached through a lazily created
 * singleton built from the controller's context. Each setting pairs a private key constant with a
 * getter that supplies a default and a setter that writes the value back. handleNav lets a
 * navigation object carry a JSON prefs object, whose SHOW_COMING_SOON_PIDS entry is copied into
 * the store. A special testing path injects that entry first and reports a refresh. Unit-test runs
 * use a separate store domain.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SharedPrefs;
import com.pritelor.core.util.Util;
import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class Prefs {

  private static Prefs sInstance = null;

  private final SharedPrefs mMaster;
  private final Context mContext;
  private final boolean mUnitTest;


  /**
   * Not synchronized: the first call creates the instance from Controller.getContext(), and later
   * calls return that same object.
   */
  public static Prefs getInstance() {
    if(sInstance == null) {
      sInstance = new Prefs(Controller.getContext());
    }
    return sInstance;
  }


  /**
   * Returns true only for the testing path; any other nav still has its prefs applied but returns
   * false.
   */
  public boolean handleNav(@NonNull Nav n) {

    boolean isNavRefresh = false;

    // Prefs override.
    if("/testing_show_all_pids".equals(n.getPath())) {
      isNavRefresh = true;
      try {
        JSONObject pref = new JSONObject();
        pref.put(SHOW_COMING_SOON_PIDS, true);
        n.setPrefs(pref);
      } catch (Exception e) {
        Log.e(this, Log.currentMethodName(), e);
      }

    }

    JSONObject prefs = n.getPrefs();
    if (prefs != null) {
      Iterator<String> keys = prefs.keys();
      while (keys.hasNext()) {
        String key = keys.next();

        // Keys are matched ignoring case, and any other key is skipped; optBoolean yields false
        // for a value that is not a boolean.
        if (key.equalsIgnoreCase(SHOW_COMING_SOON_PIDS)) {
          boolean shouldShow = prefs.optBoolean(key);
          setShowComingSoonPids(shouldShow);
        }
      }
    }

    return isNavRefresh;
  }


  private Prefs(Context context) {
    mContext = context;
    mUnitTest = Util.isUnitTest();
    mMaster = new SharedPrefs(context, masterDomainKey(), false);
  }

  private String masterDomainKey() {
    // A unit-test run reads and writes a different domain than a normal run.
    return (mUnitTest) ? "::testmaster::" : "::master::";
  }

  // DEBUG
  private static final String DEBUG_DATETIME = "DEBUG_DATETIME";
  private static final String DEBUG_DISABLE_SSL_PINNING = "DEBUG_DISABLE_SSL_PINNING";
  private static final String DEBUG_MODE = "DEBUG_MODE";
  private static final String DEBUG_REDMINE_API_KEY = "DEBUG_REDMINE_API_KEY";
  private static final String DEBUG_REDMINE_ASSIGNEE = "DEBUG_REDMINE_ASSIGNEE";


  // Show all PIDs.
  private static final String SHOW_COMING_SOON_PIDS = "SHOW_COMING_SOON_PIDS";

  // Debug
  @Nullable
  public Date getDebugDateTime() {
    // A stored 0 means unset, so the getter returns null; the setter writes 0 for null, and a Date
    // at epoch 0 therefore reads back as null.
    long dateTimeMs = mMaster.get(DEBUG_DATETIME, 0L);
    return (dateTimeMs == 0) ? null : new Date(dateTimeMs);
  }
  public void setDebugDatetime(@Nullable Date debugDatetime) {
    mMaster.put(DEBUG_DATETIME, (debugDatetime == null) ? 0L : debugDatetime.getTime());
  }
  public boolean getDebugDisableSslPinning() {
    // Until set explicitly, this is true in debug builds and false otherwise.
    boolean defaultValue = Util.isDebugBuild();
    return mMaster.get(DEBUG_DISABLE_SSL_PINNING, defaultValue);
  }
  public void setDebugDisableSslPinning(boolean disableSslPinning) {
    mMaster.put(DEBUG_DISABLE_SSL_PINNING, disableSslPinning);
  }
  public boolean getDebugMode() {
    return mMaster.get(DEBUG_MODE, false);
  }
  public void setDebugMode(boolean debugMode) {
    mMaster.put(DEBUG_MODE, debugMode);
  }
  public boolean getDebugModeOrBuild() {
    // True when either the stored flag is on or the build is a debug build.
    return getDebugMode() || Util.isDebugBuild();
  }
  @Nullable
  public String getDebugRedmineApiKey() {
    return mMaster.get(DEBUG_REDMINE_API_KEY, null);
  }
  public void setDebugRedmineApiKey(@Nullable String redmineApiKey) {
    mMaster.put(DEBUG_REDMINE_API_KEY, redmineApiKey);
  }
  public int getDebugRedmineAssignee() {
    // Returns 0 when no assignee has been stored.
    return mMaster.get(DEBUG_REDMINE_ASSIGNEE, 0);
  }
  public void setDebugRedmineAssignee(int redmineAssignee) {
    mMaster.put(DEBUG_REDMINE_ASSIGNEE, redmineAssignee);
  }


  public boolean getShowComingSoonPids() {
    return mMaster.get(SHOW_COMING_SOON_PIDS, false);
  }
  public void setShowComingSoonPids(boolean showComingSoonPids) {
    mMaster.put(SHOW_COMING_SOON_PIDS, showComingSoonPids);
  }



  private static final String LANGUAGE = "LANGUAGE";



  @Nullable
  public String getLanguage() {
    // Returns null when no language has been stored.
    return mMaster.get(LANGUAGE, null);
  }
  public void setLanguage(@Nullable String language) {
    mMaster.put(LANGUAGE, language);
  }

}
