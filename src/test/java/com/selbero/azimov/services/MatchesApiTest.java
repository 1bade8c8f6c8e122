package com.selbero.azimov.services;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.controllers.MatchesControllerImpl;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchesApiTest {

    private final List<Boolean> mOutcomes = new ArrayList<>();

    @Subscribe
    public void onMatchesDownloaded(MatchesDownloaded downloaded) {
        mOutcomes.add(downloaded.success);
    }

    /** Downloads the matches of the types and gives the outcome and the stored matches. */
    private String download(List<String> types) throws Exception {
        new MatchesApi().getMatches(types);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return !mOutcomes.isEmpty();
            }
        });
        return mOutcomes.remove(0) + stored();
    }

    /** The titles of the stored matches, each after ", ". */
    public static String stored() {
        MatchesController stored = new MatchesControllerImpl(null);
        stored.createMatchesFromLocalCache();
        String titles = "";
        for (Match match : stored.getMatches()) {
            titles += ", " + match.getTitle();
        }
        return titles;
    }

    private static void set(String key, String value) {
        System.setProperty("settings." + key, value);
    }

    @Test
    public void theMatchesAreAskedForByCriteriaAndFiltersMappedAndStored() throws Exception {
        Activity activity = AppRunner.start(null).get();
        BusProvider.register(this);
        Login.login((FragmentActivity) activity, "dana", "keynote");

        // off: nothing is asked, nothing posted
        set("CONFIG_matches_enabled", "false");
        new MatchesApi().getMatches();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mOutcomes.size());

        // the server answers the criteria and the filters; the default mapping keeps the sessions' pairs
        set("CONFIG_matches_enabled", "true");
        set("CONFIG_match_criteria", "[\"tag\",\"category\"]");
        assertEquals("true, Advances in Stroke Care, Hands-on Skills Workshop", download(Arrays.asList("event")));

        // unmapped pairs (an attendee's category, a session's category here) become invalid and are left out
        set("CONFIG_match_mapping", "{\"e:::tag\":\"phrase\",\"a:::tag\":\"tag\"}");
        assertEquals("true, Lena Ortiz, Advances in Stroke Care, Poster Session A", download(null));

        // signed out: the server refuses, the stored matches stay
        AttendeeApi.getInstance().logout(activity);
        assertEquals("false, Lena Ortiz, Advances in Stroke Care, Poster Session A", download(null));
    }
}
