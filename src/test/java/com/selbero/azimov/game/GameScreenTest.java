/*
 * Walks the game screen through its states, reached from the options menu's "Game" item. Logged
 * out, it shows the intro. With the attendee list opted out, it shows the no-permission page,
 * whose button navigates to `/settings`. Logged in, it shows the tabs, stats, add button and
 * bottom bar, whose layout follows the `settings.*` properties. `refresh` posts a profile-update
 * event and lets pending work run, so the screen rebuilds after each setting change. `mOpened`
 * records the last `Nav` posted on the bus once the test registers.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selbero.azimov.AppRunner.waitShows;
import static com.selbero.azimov.game.GameScreens.child;
import static com.selbero.azimov.game.GameScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * The last `Nav` seen on the bus; `null` until registration and the first post.
     */
    private Nav mOpened;

    @Subscribe
    public void onNav(Nav nav) {
        mOpened = nav;
    }

    /**
     * Posts the profile-updated event, then `fragmentIn` lets the screen rebuild.
     */
    private static void refresh(DualPanelActivity activity) throws Exception {
        BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
    }

    @Test
    public void theGameShowsTheIntroTheNoPermissionPageOrTheServersTabs() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        int item = 0;
        // Looks for the "Game" item by title, with no bound check, so the menu must contain it.
        while (!"Game".equals(menu.getItem(item).getTitle().toString())) {
            item++;
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(item));
        Fragment game = AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        View view = game.getView();

        // logged out: the intro's rows (objects only) and its login button; no add button, no bar
        assertNotNull(child(game, GameIntroLogin_F.class));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.game_login_instructions);
        // Two instruction rows; the second has text but no icon.
        assertEquals(2, rows.getChildCount());
        assertEquals("Each code counts once: climb the leaderboard.", text(rows.getChildAt(1), R.id.game_intro_login_instruction_text));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.game_intro_login_instruction_icon).getVisibility());
        assertEquals("Log in to play", text(view, R.id.game_login_btn));
        assertFalse(view.findViewById(R.id.game_add_menu_btn).isShown());
        assertFalse(view.findViewById(R.id.bbv_bottom_bar).isShown());
        assertTrue(view.findViewById(R.id.game_header_not_loggedin).isShown());

        // opted out of the attendee list: the no-permission page, whose button opens the settings
        GameScreens.signIn();
        // Signing in, opting out of the attendee list, then posting the login event moves the game
        // to its no-permission page.
        Sync.setHasAttendeeListOptOut(true);
        BusProvider.post(new AttendeeApi.OnAttendeeLogin());
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        GameNoPermissions_F noPermission = child(game, GameNoPermissions_F.class);
        // A page made without a nav does not handle back.
        assertFalse(noPermission.onBackPress()); // a page made without a nav
        assertFalse(view.findViewById(R.id.game_add_menu_btn).isShown());
        BusProvider.register(this);
        ((ViewGroup) noPermission.getView()).getChildAt(1).performClick();
        // The page's second child is its button, and it navigates to settings.
        assertEquals("/settings", mOpened.getPath());
        // Back from settings rebuilds the game, so `game` and `view` are read again.
        activity.onBackPressed(); // the game again, from the settings
        game = AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        view = game.getView();

        // logged in: the server's tabs, points and rank, the add button and the bottom bar
        Sync.setHasAttendeeListOptOut(false);
        // Clearing the opt-out and refreshing brings the logged-in tabs.
        refresh(activity);
        waitShows(view, "3/3");
        assertEquals("0", text(view, R.id.game_header_stats_my_points_value));
        assertTrue(view.findViewById(R.id.tabs_strip).isShown());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.tabs_strip)).getChildAt(0);
        // Two tabs, the first titled "Codes".
        assertEquals(2, tabs.getChildCount());
        assertEquals("Codes", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(AppRunner.shows(view, "Visit the exhibit hall"));
        assertTrue(view.findViewById(R.id.game_add_menu_btn).isShown());
        ViewGroup bar = (ViewGroup) view.findViewById(R.id.bbv_bottom_bar);
        // By default the bottom bar has two items.
        assertEquals(2, bar.getChildCount());

        // one input method: the add button acts at once
        System.setProperty("settings.CONFIG_game_code_input_methods", "[\"manual\"]");
        // With only the manual input method, the add button opens the entry dialog directly, with
        // no menu.
        refresh(activity);
        view.findViewById(R.id.fab_expand_menu_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter a code", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();

        // the entry button in the bottom bar instead
        System.setProperty("settings.CONFIG_actions_show_scan_button_in_bottom_bar", "true");
        // With scanning in the bar, the floating add button hides and the bar grows to three
        // items, entry in the middle.
        refresh(activity);
        assertFalse(view.findViewById(R.id.game_add_menu_btn).isShown());
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(1).performClick();
        assertEquals("Enter a code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Turning the main-screen button off keeps the bar at three items.
        System.setProperty("settings.CONFIG_actions_show_scan_button_on_main", "false"); // still in the bar
        refresh(activity);
        assertEquals(3, bar.getChildCount());
        System.clearProperty("settings.CONFIG_actions_show_scan_button_on_main");

        // the bar's Rules and Leaderboard open their screens
        bar.getChildAt(0).performClick();
        // Bar item 0 opens the rules screen with its text.
        Fragment rules = AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        assertTrue(rules instanceof GameRules_F);
        assertTrue(AppRunner.shows(rules.getView(), "Every code and challenge counts once per attendee. Points decide the rank."));
        // Bar item 2 opens the leaderboard.
        bar.getChildAt(2).performClick();
        assertTrue(AppRunner.fragmentIn(activity, R.id.dual_panel_master) instanceof GameLeaderBoard_F);
    }
}
