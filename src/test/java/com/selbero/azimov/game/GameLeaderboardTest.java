/*
 * Tests the game leaderboard. It waits for the ranked rows and checks the first two rows. A tap on
 * a row does nothing until an attendee database exists and the attendee list is allowed; after
 * that it opens the attendee's `/details`. `/details` is routed to `TestScreen`, so the opened
 * screen's `Nav` can be read. The test ends by scoring a code and checking that the board
 * reorders.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.TestScreen;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.selbero.azimov.AppRunner.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameLeaderboardTest {

    @Test
    public void theLeadersInOrderOpenTheirAttendeeWhenTheListIsThere() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        // Must be routed before any tap, so the attendee opens as a `TestScreen`.
        Nav.route("/details", TestScreen.class);
        GameScreens.signIn();
        Fragment board = GameScreens.open(activity, "/leaderboard");
        ListView list = (ListView) board.getView().findViewById(android.R.id.list);
        // Waits for the last rank, so all three rows are loaded.
        waitShows(list, "3. Dana Whitfield");
        waitShows(board.getView(), "3/3");
        // Children 0 and 1 are the first two rows, as laid out after the wait.
        assertTrue(AppRunner.shows(list.getChildAt(0), "1. Sam Lee"));
        assertTrue(AppRunner.shows(list.getChildAt(1), "40 points"));

        // no attendee database: a tap does nothing
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap leaves the master panel on the same board.
        assertSame(board, AppRunner.fragmentIn(activity, R.id.dual_panel_master));

        // with it and the list allowed: the leader's attendee
        Context context = AppRunner.context();
        // Creates an empty attendee database file so that `attachDB` has one to open.
        SQLiteDatabase.openOrCreateDatabase(AttendeeApi.getAttendeeDbFile(context), null).close();
        Sync.setPermissions(context, Collections.singletonList("attendee.list"));
        AttendeeApi.getInstance().attachDB(context, true);
        // Row 1 belongs to the attendee with serial 2.
        list.performItemClick(list.getChildAt(1), 1, 0);
        TestScreen attendee = (TestScreen) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        assertEquals("2", attendee.getNav().getQueryString(Nav.PARAM_SERIAL));

        // back to the board, which still follows the game, and away again
        activity.onBackPressed();
        // Read again after going back, since the master panel may hold a new board.
        board = AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        GameApi.getInstance().triggerAction(GameActionType.CODE, GameScreens.code("HALL-2030"));
        // The code's points lift Dana Whitfield from third to second, and the open board shows it.
        waitShows(board.getView(), "2. Dana Whitfield");
        // Leaves the board for the rules screen at the end.
        GameScreens.open(activity, "/game_rules");
    }
}
