/*
 * Reads typed settings, screen titles, analytics and parameters, nav-driven preferences and
 * permission restrictions from the started app. Each test starts the app first, because
 * AppRunner.start returns only once the content database is open and holds the event's settings.
 */
package com.selbero.azimov;

import android.net.Uri;

import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Screen;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings, screen titles, core preferences and restrictions, on the started app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void settingsAreTypedReadsWithDefaults() throws Exception {
        AppRunner.start(null);
        assertEquals("Schedule", Settings.getString("SEMANTICS_schedule_title", "none"));
        // An absent key gives back the caller's default.
        assertEquals("none", Settings.getString("INFO_absent", "none"));
        assertTrue(Settings.getBoolean("CONFIG_enable_reminders", false));
        assertTrue(Settings.getBoolean("CONFIG_absent", true));
        // The stored 2 wins over the default 7.
        assertEquals(2, Settings.getInt("CONFIG_favorite_degree_max", 7));
        assertEquals(300L, Settings.getLong("CONFIG_database_check_min_delay_seconds", 0L));
        // Compared within 0.001, as doubles are.
        assertEquals(7.5, Settings.getDouble("CONFIG_whatson_banner_duration_sec", 0), 0.001);
        // A JSON setting comes back parsed; the null default is unused because the key exists.
        assertFalse(Settings.getJSONObject("CONFIG_deep_map", null).getBoolean("enabled"));
        assertEquals("Sessions", Settings.getJSONArray("CONFIG_favorites_tabs", "[]").getJSONObject(0).getString("name"));
        // For an absent key, the default text "[]" is parsed, giving an empty array.
        assertEquals(0, Settings.getJSONArray("CONFIG_absent", "[]").length());
        // The stored value is split on the given separator.
        assertArrayEquals(new String[]{"day", "track"}, Settings.getArray("CONFIG_white_list_url_params", ","));
    }

    @Test
    public void screenTitleAnalyticsAndParametersComeFromTheScreenTable() throws Exception {
        AppRunner.start(null);
        ScreenHelper screens = ScreenHelper.getInstance();
        Nav schedule = new Nav(Uri.parse("/schedule?day=2"));
        assertEquals("Schedule", screens.getTitleFromPath(schedule));
        // The screen table's analytics template fills in the nav's day, 2.
        assertEquals("Schedule 2", screens.getAnalyticsFromPath(schedule));
        // A worked template: with day=2 and track=posters, the two placeholders become "2" and
        // "posters".
        assertEquals("Schedule 2 posters", new Screen(new Nav(Uri.parse("/schedule?day=2&track=posters")), "Schedule",
                "Schedule {:nav.day:} {:nav.track:}", false, null, null).getAnalytics());
        // "sort" is not on the white list
        Map<String, String> params = screens.getParamsFromPath(schedule);
        assertEquals(Collections.singletonMap("day", "1"), params);
        // a row for the nav's parameters wins over the plain row
        assertEquals("Posters", screens.getTitleFromPath(new Nav(Uri.parse("/schedule?track=posters"))));
        // an empty semantic setting falls back to the plain alternative
        assertEquals("Speakers", screens.getTitleFromPath(new Nav(Uri.parse("/speakers"))));
    }

    @Test
    public void preferencesFollowTheNav() throws Exception {
        AppRunner.start(null);
        Prefs prefs = Prefs.getInstance();
        // The testing path is handled, returning true, and turns on the coming-soon flag.
        assertTrue(prefs.handleNav(new Nav(Uri.parse("/testing_show_all_pids"))));
        assertTrue(prefs.getShowComingSoonPids());

        Nav nav = new Nav(Uri.parse("/schedule"));
        // Prefs carried by the nav set the flag back to false; handleNav returns false for this
        // nav.
        nav.setPrefs(new JSONObject().put("show_coming_soon_pids", false));
        assertFalse(prefs.handleNav(nav));
        assertFalse(prefs.getShowComingSoonPids());
    }

    @Test
    public void restrictionsFollowTheUserPermissions() throws Exception {
        AppRunner.start(null);
        Restrictions restrictions = Restrictions.getInstance();
        // The user now holds exactly these two permissions.
        Sync.setPermissions(AppRunner.context(), Arrays.asList("attendee.list", "vip"));

        // An empty restriction allows everyone.
        assertTrue(restrictions.isAllowed(AppRunner.context(), ""));
        assertTrue(restrictions.isAllowed(AppRunner.context(), "vip"));
        // Names match case-sensitively.
        assertFalse(restrictions.isAllowed(AppRunner.context(), "VIP"));
        // A JSON restriction passes when any listed key with value 1 is held: press isn't, vip is.
        assertTrue(restrictions.isAllowed(AppRunner.context(), "{\"press\":1,\"vip\":1}"));
        // vip is held but listed with 0, so it doesn't grant access.
        assertFalse(restrictions.isAllowed(AppRunner.context(), "{\"vip\":0}"));
        // The enum's attendee_list matches the held "attendee.list".
        assertTrue(restrictions.isAllowed(Restrictions.Permission.attendee_list));
        assertFalse(restrictions.isAllowed(Restrictions.Permission.media_video));

        String press = "{\"press\":1}";
        // Press isn't held, so the status follows the given mode: ENABLE gives DISABLED, "hidden"
        // gives HIDDEN, and null gives NORMAL.
        assertEquals(Restrictions.EventRestrictionStatus.DISABLED,
                restrictions.getEventRestrictionStatus(AppRunner.context(), press, Restrictions.ENABLE));
        assertEquals(Restrictions.EventRestrictionStatus.HIDDEN,
                restrictions.getEventRestrictionStatus(AppRunner.context(), press, "hidden"));
        assertEquals(Restrictions.EventRestrictionStatus.NORMAL,
                restrictions.getEventRestrictionStatus(AppRunner.context(), press, null));
        // vip is held, so the event stays NORMAL even in hidden mode.
        assertEquals(Restrictions.EventRestrictionStatus.NORMAL,
                restrictions.getEventRestrictionStatus(AppRunner.context(), "{\"vip\":1}", "hidden"));
    }
}
