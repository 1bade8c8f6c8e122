/*
 * Checks the tags the push adapter holds once the app has started, how a pid change and a new
 * favorite alter them, and that the first switch on the settings screen turns push off. The
 * expected start tags are built from the JVM's default time zone and locale, so the test passes on
 * any machine. Opting out is checked in three places: the adapter's two flags and the stored
 * preference.
 */
package com.selbero.azimov.services;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void startTagsFavoritesAndTheSettingsSwitch() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        PushServiceAdapter push = PushServiceAdapter.getInstance();
        assertTrue(push.isPushEnabled());
        // The locale tag joins language and country with "_", e.g. a default locale of language
        // "en" and country "US" gives "locale/en_US".
        Set<String> tags = new HashSet<>(Arrays.asList("timezone/" + TimeZone.getDefault().getID(),
                "locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                "xomo_pid/aan2017", "device/android"));
        assertEquals(tags, push.getTags());

        // another event's database replaces the pid tag
        Model.setPid("aan2018");
        // updatePid reads the pid at call time. The pid is reset right after, yet the tag keeps
        // "aan2018", so the tag is not recomputed from the model on each read.
        push.updatePid();
        Model.setPid("aan2017");
        assertTrue(push.getTags().contains("xomo_pid/aan2018"));
        assertFalse(push.getTags().contains("xomo_pid/aan2017"));

        // Favoriting event 1 adds tags for its id, title, category, top category and original id.
        EventFavorites.addEvent(activity, 1, 0, 1, null);
        assertTrue(push.getTags().containsAll(Arrays.asList("events/1", "events/Opening Plenary",
                "event_cat/Plenary Sessions", "top_category/Conference", "events/original/S-1001")));

        ReplaceInfoUtil.post(new Nav("/settings"));
        Settings_Fragment settings = (Settings_Fragment) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        LinearLayout rows = (LinearLayout) ((ScrollView) settings.getView()).getChildAt(0);
        // The push switch is expected as the first row inside the scroll view's only child.
        CompoundButton pushSwitch = (CompoundButton) rows.getChildAt(0);
        assertEquals(activity.getString(R.string.settings_push_opt_in), pushSwitch.getText().toString());
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        assertFalse(push.isPushEnabled());
        assertFalse(push.isEnabled());
        // The default of true means a missing key would fail this check, so opting out must write
        // false.
        assertFalse(Prefs.getInstance().get("pref_is_opted_in", true));
    }
}
