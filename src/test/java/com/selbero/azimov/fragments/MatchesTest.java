/*
 * Walks the matches screen through its empty-view states, its grouped rows, opening a match and
 * hiding matches. The helpers look up the master-panel fragment on every call, so they follow
 * whatever screen the last navigation showed. The test runs in order: not logged in, logged in
 * with matches, selections hidden and staying hidden, none left, then no permission, a missing
 * attendee database, and a user without a linked badge.
 */
package com.selbero.azimov.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.MatchView;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    private DualPanelActivity mActivity;

    /**
     * Looked up on each call, because each navigation puts a new fragment in the master panel.
     */
    private AzimovFragment screen() throws Exception {
        return (AzimovFragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    private View view(int id) throws Exception {
        return ((android.support.v4.app.Fragment) screen()).getView().findViewById(id);
    }

    private String text(int id) throws Exception {
        // Gives null for a view that isn't VISIBLE, so a hidden button can be asserted as null.
        return view(id).getVisibility() == View.VISIBLE ? ((TextView) view(id)).getText().toString() : null;
    }

    private void open() throws Exception {
        ReplaceInfoUtil.post(new Nav("/matches"));
        screen();
    }

    private EmptyView empty() throws Exception {
        return (EmptyView) ((ListView) view(android.R.id.list)).getEmptyView();
    }

    /** The match views of the list, row by row. */
    private List<List<MatchView>> rows() throws Exception {
        ListView list = (ListView) view(android.R.id.list);
        List<List<MatchView>> rows = new ArrayList<>();
        // Adapter position 0 is skipped: the loop reads positions 1 to getCount() - 1, so with a
        // count of 3 it collects positions 1 and 2.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i + 1, null, list);
            List<MatchView> views = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Only MatchView children count; any other child of a row is left out.
                if (row.getChildAt(j) instanceof MatchView) {
                    views.add((MatchView) row.getChildAt(j));
                }
            }
            rows.add(views);
        }
        return rows;
    }

    /**
     * Writes each row as its titles in brackets, separated by commas, for example "[A][B, C]" for
     * rows of one and two matches. No rows gives "".
     */
    private String titles() throws Exception {
        String titles = "";
        for (List<MatchView> row : rows()) {
            titles += "[";
            for (MatchView view : row) {
                // The separator is left off for the row's first view, found by identity.
                titles += (view == row.get(0) ? "" : ", ") + view.getMatch().getTitle();
            }
            titles += "]";
        }
        return titles;
    }

    private void waitForTitles(final String titles) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() throws Exception {
                return titles.equals(titles());
            }
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // name must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The action mode's delete. */
    private void hideSelected() throws Exception {
        // The fragment's private controller holds the action-mode callback; invoking it with a
        // null mode and a delete item hides the selected matches.
        Object controller = field(screen(), "mController");
        ((android.support.v7.view.ActionMode.Callback) field(controller, "mActionModeCallback"))
                .onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_delete));
    }

    @Test
    public void theEmptyViewSaysWhyTheMatchesShowInGroupsOpenAndHide() throws Exception {
        // Starting from the matches deep link without a login shows the no-login message.
        mActivity = (DualPanelActivity) AppRunner.start("aan://matches").get();
        assertEquals(mActivity.getString(R.string.no_login_attendee_msg), text(R.id.empty_title));
        view(R.id.btn_edit).performClick();
        assertEquals("/my_profile", screen().getNav().getPath());

        // the empty view's login; the matches come once the attendee database is ready
        open();
        assertEquals(mActivity.getString(R.string.login), text(R.id.btn_utility));
        // The login button puts the empty view into its loading state until credentials are typed.
        view(R.id.btn_utility).performClick();
        assertEquals(EmptyView.STATE_LOADING, empty().getState());
        Login.type(mActivity, "dana", "keynote");
        waitForTitles("[Lena Ortiz][Advances in Stroke Care, Poster Session A]");
        assertEquals(mActivity.getString(R.string.SEMANTICS_matches_instructions_subtitle), text(R.id.txt_instructions_subtitle));
        rows().get(0).get(0).performClick();
        assertEquals("/details", screen().getNav().getPath());
        // The first match opens details for serial 3.
        assertEquals("3", screen().getNav().getSerial());

        // long press selects, clicks add to the selection, delete hides them, here and later
        open();
        waitForTitles("[Lena Ortiz][Advances in Stroke Care, Poster Session A]");
        List<List<MatchView>> rows = rows();
        // A long press starts the selection with the first row's match.
        rows.get(0).get(0).performLongClick();
        rows.get(1).get(0).performClick();
        rows.get(1).get(1).performClick();
        // The second click on the same match deselects it, so only two matches are hidden and the
        // third remains.
        rows.get(1).get(1).performClick();
        hideSelected();
        waitForTitles("[Poster Session A]");
        open();
        // Reopening the screen shows the hidden matches still gone.
        waitForTitles("[Poster Session A]");
        view(R.id.btn_edit).performClick();
        assertEquals("/tags_selection", screen().getNav().getPath());
        // With a match listed, the edit button leads to tag selection with serial 1.
        assertEquals("1", screen().getNav().getSerial());

        // none left: the empty view's "add tags" leads to my tags too
        open();
        waitForTitles("[Poster Session A]");
        rows().get(0).get(0).performLongClick();
        hideSelected();
        waitForTitles("");
        assertEquals(mActivity.getString(R.string.ADD_TAGS), text(R.id.btn_utility));
        view(R.id.btn_utility).performClick();
        assertEquals("/tags_selection", screen().getNav().getPath());

        // the empty view's order: not allowed, the badge to link, no attendee database yet
        List<String> permissions = Sync.getPermissions(mActivity);
        // An empty permission list gives the not-allowed message and no utility button; the saved
        // permissions are restored right after.
        Sync.setPermissions(mActivity, Collections.<String>emptyList());
        open();
        assertEquals(mActivity.getString(R.string.no_permission_attendee_list), text(R.id.empty_title));
        assertEquals(null, text(R.id.btn_utility));
        Sync.setPermissions(mActivity, permissions);
        // Without the attendee database file, the empty view is loading again.
        AttendeeApi.getAttendeeDbFile(mActivity).delete();
        open();
        assertEquals(EmptyView.STATE_LOADING, empty().getState());
        AttendeeApi.getInstance().logout(mActivity);
        // Logging in as another user leads to the no-badge message with a link-badge button.
        Login.login(mActivity, "ravi", "posters");
        open();
        assertEquals(Arrays.asList(mActivity.getString(R.string.error_matches_no_badge), mActivity.getString(R.string.btn_link_badge)),
                Arrays.asList(text(R.id.empty_title), text(R.id.btn_utility)));
    }
}
