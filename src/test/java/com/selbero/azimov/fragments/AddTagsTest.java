/*
 * Exercises the tag-selection screen opened by a "/tags_selection" Nav with serial 1, after a
 * login on the matches deep link. Chips are read as text from layout_tags_holder, and searches go
 * through txt_search_tags and the list_auto_complete list. The action bar's two action views save
 * or cancel, and the master panel then shows Matches_F again. The text from
 * MatchesApiTest.stored() shows whether the server matched on the saved tags. Reopening the screen
 * after a cancel shows which tags were kept.
 */
package com.selbero.azimov.fragments;

import android.support.v4.view.MenuItemCompat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.services.MatchesApi;
import com.selbero.azimov.services.MatchesApiTest;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddTagsTest {

    /**
     * Both fields are set by the test and by open(); open() replaces mScreen each time, so the
     * helpers always act on the latest screen.
     */
    private DualPanelActivity mActivity;
    private AddTags_Fragment mScreen;

    private void open() throws Exception {
        ReplaceInfoUtil.post(new Nav("/tags_selection").setSerial("1"));
        mScreen = (AddTags_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    /** The chips' names. */
    private String chips() {
        ViewGroup holder = (ViewGroup) mScreen.getView().findViewById(R.id.layout_tags_holder);
        String names = "";
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Each chip's text ends with two spaces and a cross mark. These are stripped, so the
            // names join as "A, B, C" in child order.
            names += (i == 0 ? "" : ", ") + ((TextView) holder.getChildAt(i)).getText().toString().replace("  \u2715", "");
        }
        return names;
    }

    private void removeChip(String name) {
        ViewGroup holder = (ViewGroup) mScreen.getView().findViewById(R.id.layout_tags_holder);
        // chips() walks the children in order, so a name's index in its comma list is also the
        // chip's child index in the holder.
        holder.getChildAt(Arrays.asList(chips().split(", ")).indexOf(name)).performClick();
    }

    /** Clicks the action (CANCEL 0, SAVE 1) of the screen's action bar and waits for the matches screen. */
    private void action(int index) throws Exception {
        RoboMenu menu = new RoboMenu(mActivity);
        mScreen.onCreateOptionsMenu(menu, null);
        // Save and cancel are action views, so the click goes to the view that MenuItemCompat
        // returns rather than to the menu item.
        MenuItemCompat.getActionView(menu.getItem(index)).performClick();
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() throws Exception {
                return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof Matches_F;
            }
        });
    }

    private static void waitForMatches(final String titles) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // The whole stored text is compared, so the order, the separators and the leading
                // ", " in the expected strings must match exactly.
                return titles.equals(MatchesApiTest.stored());
            }
        });
    }

    @Test
    public void myTagsAreSearchedPickedRemovedThenSavedOrCancelled() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start("aan://matches").get();
        Login.login(mActivity, "dana", "keynote");
        waitForMatches(", Lena Ortiz, Advances in Stroke Care, Poster Session A");
        open();
        assertEquals("Neurology, Stroke, Imaging", chips());

        ((EditText) mScreen.getView().findViewById(R.id.txt_search_tags)).setText("re");
        final ListView list = (ListView) mScreen.getView().findViewById(R.id.list_auto_complete);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                // Typing "re" narrows the suggestions to two entries; entry 1 is the one picked
                // below.
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Research", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // The click passes the row view, position 1 and id 4; picking the suggestion adds it as a
        // chip at the end.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 4);
        removeChip("Stroke");
        assertEquals("Neurology, Imaging, Research", chips());

        // saved: the server matches on the new tags
        action(1);
        // After the save, the matches are fetched again so the stored titles reflect the new tags.
        new MatchesApi().getMatches();
        waitForMatches(", Ravi Menon, Poster Session A");

        // cancelled: the saved tags stay
        open();
        assertEquals("Neurology, Imaging, Research", chips());
        removeChip("Neurology");
        assertEquals("Imaging, Research", chips());
        // Cancel discards the removal of Neurology, so reopening shows the three saved tags
        // unchanged.
        action(0);
        open();
        assertEquals("Neurology, Imaging, Research", chips());
    }
}
