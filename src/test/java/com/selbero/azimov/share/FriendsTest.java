/*
 * Tests the friends screens of schedule sharing with the list helpers of ShareMyScheduleTest. It
 * stores a login reply, starts the app, turns sharing on, and waits for the enable callback to
 * report success. It then opens friend-list paths and compares each list's rendered rows, with
 * rows without a title adding nothing. Tapping a friend's row should open that friend's sessions,
 * or the attendee behind the friend once linking is turned on. The last step checks the invite
 * flow through the bottom bar and the invite screen.
 */
package com.selbero.azimov.share;

import android.view.View;
import android.widget.ListView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.TestScreen;
import com.selbero.azimov.fragments.FriendSchedule_F;
import com.selbero.azimov.fragments.FriendsList_Fragment;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selbero.azimov.share.ShareMyScheduleTest.find;
import static com.selbero.azimov.share.ShareMyScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private DualPanelActivity mActivity;

    /**
     * The rows argument is the row titles each followed by ";", as ShareMyScheduleTest.rows builds
     * them.
     */
    private ListView open(String path, String rows) throws Exception {
        return ShareMyScheduleTest.openList(mActivity, path, rows);
    }

    @Test
    public void friendsWhoShareOpenTheirScheduleAndOthersAreInvited() throws Exception {
        ShareMyScheduleTest.logIn();
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // A one-element array lets the anonymous listener write the flag; the wait below only ends
        // on a success report.
        final boolean[] enabled = {false};
        Product.getInstance().getShareScheduleSource().enable(new OnFinishListenerWithErrorMsg() {
            public void onFinish(Boolean success, String errorMsg) {
                enabled[0] = success;
            }
        });
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return enabled[0];
            }
        });
        View croutons = mActivity.findViewById(R.id.crouton_place);

        // the header, the friends who share (after the sync), no empty text; a session's friends
        ListView list = open("/friends", "Lena Ortiz;Ravi Menon;");
        open("/friends?serial=3", "Ravi Menon;");
        open("/friends?serial=4", mActivity.getString(R.string.share_my_sched_no_friends) + ";");
        // 4000000000 is above the int maximum of 2147483647, and the screen still shows only the
        // empty text.
        open("/friends?serial=4000000000", mActivity.getString(R.string.share_my_sched_no_friends) + ";");

        // a friend's row opens the friend's sessions
        list = open("/friends", "Lena Ortiz;Ravi Menon;");
        // Position 3 is the second friend; its row leads to FriendSchedule_F titled with that
        // friend's name.
        list.getAdapter().getView(3, null, list).performClick();
        FriendSchedule_F friend = (FriendSchedule_F) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        assertEquals("Ravi Menon", friend.getTitle());
        waitFor(friend.getView(), "Hands-on Skills Workshop");
        assertTrue(find(friend.getView(), "Opening Plenary") != null);

        // or the attendee the friend is, when there is one
        System.setProperty("settings.CONFIG_share_my_schedule_link_to_attendee", "true");
        // Routing "/details" to TestScreen lets the test read the Nav the attendee screen was
        // opened with.
        Nav.route("/details", TestScreen.class);
        list = open("/friends", "Lena Ortiz;Ravi Menon;");
        list.getAdapter().getView(2, null, list).performClick();
        // The friend at position 2 has no linked attendee, so the tap leaves the friends list in
        // place.
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof FriendsList_Fragment);
        list.getAdapter().getView(3, null, list).performClick();
        TestScreen attendee = (TestScreen) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        assertTrue(attendee.getNav().obj() instanceof Attendee);
        assertEquals(2, attendee.getNav().obj().serial());
        // Cleared here so the invite steps run with the default row behaviour.
        System.clearProperty("settings.CONFIG_share_my_schedule_link_to_attendee");

        // the bottom button invites all; the invite screen lists who doesn't share, a tap invites
        list = open("/friends", "Lena Ortiz;Ravi Menon;");
        find(mActivity.findViewById(R.id.bbv_bottom_bar), "Invite friends").performClick();
        waitFor(croutons, "Your invitation was sent.");
        list = open("/invite_friends", "Tom Becker;");
        // The invite screen hides the bottom bar that the friends list shows.
        assertEquals(View.GONE, mActivity.findViewById(R.id.bbv_bottom_bar).getVisibility());
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(croutons, "Your invitation was sent.");
    }
}
