/*
 * Walks the attendee list screen from its gates to its rows. login() saves a login reply with an
 * attendee serial and a permission list, then posts OnAttendeeLogin. Each gate is checked through
 * the empty view's title and its utility button. Once an attendee database file exists and
 * OnAttendeeDbReady is posted, the categories show under a header row that counts favorite
 * attendees. Clicks and back presses move between categories, their attendees, and the TestScreen
 * routed for "/details" and "/favorites".
 */
package com.selbero.azimov.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.TestScreen;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttendeeListTest {

    private DualPanelActivity mActivity;

    /**
     * The fragment is looked up again on each call, because navigation replaces what sits in the
     * master panel.
     */
    private View screen() throws Exception {
        return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView();
    }

    private ListView list() throws Exception {
        return (ListView) screen().findViewById(android.R.id.list);
    }

    /**
     * The permissions array is built from the varargs; passing none gives an empty array, the case
     * without attendee.list.
     */
    private static void login(long attendeeSerial, String... permissions) throws Exception {
        Sync.saveLoginReply(AppRunner.context(), new JSONObject().put("token", "t")
                .put("attendee", new JSONObject().put("serial", attendeeSerial))
                .put("permissions", new JSONArray(Arrays.asList(permissions))));
        BusProvider.post(new AttendeeApi.OnAttendeeLogin());
    }

    /** The empty view shows the title, and the button (null for none). */
    private void assertGate(String title, String button) throws Exception {
        // The gate counts as shown only when the empty_message view is visible.
        AppRunner.waitFor(() -> screen().findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) screen().findViewById(R.id.empty_title)).getText().toString());
        TextView utility = (TextView) screen().findViewById(R.id.btn_utility);
        // A hidden button compares as null, so passing null asserts that no button is visible.
        assertEquals(button, utility.getVisibility() == View.VISIBLE ? utility.getText().toString() : null);
    }

    private void assertRows(String... names) throws Exception {
        List<String> expected = Arrays.asList(names);
        // When the wait ends in an AssertionError, the plain assertEquals reports the expected and
        // the actual names instead.
        try {
            AppRunner.waitFor(() -> expected.equals(Rows.names(list())));
        } catch (AssertionError e) {
            assertEquals(expected, Rows.names(list()));
        }
    }

    private void back() throws Exception {
        mActivity.onBackPressed();
        // fragmentIn is called so the back-stack change is applied before the next lookup.
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    @Test
    public void gatesThenCategoriesThenAttendees() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // Routing these paths to TestScreen lets the test read the Nav that a click opened.
        Nav.route("/details", TestScreen.class);
        Nav.route("/favorites", TestScreen.class);
        ReplaceInfoUtil.post(new Nav("/attendees"));
        assertGate("Log in to see the attendees", "Log in");
        login(1);
        // Logged in with no permissions, the list is refused and no button is offered.
        assertGate("The attendee list is not available to you.", null);
        Sync.setHasAttendeeListOptOut(true);
        login(1, "attendee.list");
        // The opt-out flag turns the refusal into one that offers the profile settings button.
        assertGate("The attendee list is not available to you.", "My profile settings");
        Sync.setHasAttendeeListOptOut(false);
        // Serial -1 gives the badge-linking gate even with the permission.
        login(-1, "attendee.list");
        assertGate("Link your badge to see the attendees.", "Link my badge");
        login(1, "attendee.list");
        assertGate("Loading…", null);

        // the attendee database arrives: the categories, under the favorite attendees' link
        assertTrue(AttendeeApi.getAttendeeDbFile(AppRunner.context()).createNewFile());
        BusProvider.post(new AttendeeApi.OnAttendeeDbReady());
        assertRows("Speakers", "Exhibitors", "Press");
        // Row 0 is the header. The same view object is read after the favorite change, so the
        // count must update in place.
        View header = Rows.view(list(), 0);
        assertEquals("0", ((TextView) header.findViewById(R.id.txt_count)).getText().toString());
        AttendeeFavorites.addAttendee(new Attendee(2), 0, 1, null);
        // One favorite added, then FavoriteChange posted, takes the header count from 0 to 1.
        BusProvider.post(new FavoriteChange(null, this));
        assertEquals("1", ((TextView) header.findViewById(R.id.txt_count)).getText().toString());

        // a category shows its attendees, back the categories again
        Rows.row(list(), "Speakers").performClick();
        assertRows("Ravi Menon", "Dana Whitfield");
        back();
        assertRows("Speakers", "Exhibitors", "Press");
        Rows.row(list(), "Press").performClick();
        // Opening Press and posting OnAttendeeDbReady again brings up the category's empty gate.
        BusProvider.post(new AttendeeApi.OnAttendeeDbReady());
        assertGate("No attendees in this category.", null);
        back();

        header.performClick();
        assertEquals("/favorites", ((TestScreen) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master)).getNav().getPath());
        back();
        assertRows("Speakers", "Exhibitors", "Press");
        Rows.row(list(), "Exhibitors").performClick();
        assertRows("Tom Becker", "Lena Ortiz");
        Rows.row(list(), "Lena Ortiz").performClick();
        // The attendee row opens a Nav whose object has serial 3.
        assertEquals(3, ((TestScreen) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master)).getNav().obj().serial());
    }
}
