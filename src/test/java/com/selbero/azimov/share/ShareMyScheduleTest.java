/*
 * Tests connecting and disconnecting schedule sharing on the friends screen, and holds view
 * helpers that FriendsTest also uses. find walks the view tree depth first, and waitFor polls
 * until find succeeds. rows renders every adapter row to a "title;" string, and openList navigates
 * to a path and waits for the given rows. logIn stores a login reply without any dialog. The test
 * runs in order: it checks that a login made after leaving the screen does not enable sharing,
 * then Connect offline, then Connect while logged out, then the post prompt, then a failing and a
 * working stop.
 */
package com.selbero.azimov.share;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareMyScheduleTest {

    /** The shown view with that text under root, or null. */
    public static View find(View root, String text) {
        // Only views that are shown count, so a hidden view with the same text is never returned;
        // the search is pre-order, so the first match in child order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test is part of the loop condition, so a view that is not a group runs no
        // passes and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View waitFor(final View root, final String text) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return find(root, text) != null;
            }
        });
        // Searches once more after the wait; the view found then is returned.
        return find(root, text);
    }

    /** The titles (or texts) of the list's rows, as its adapter makes them. */
    public static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row that is itself a TextView is its own title; otherwise its R.id.title child is
            // used. A row with neither adds nothing, not even ";", so a header plus two friends
            // gives "A;B;".
            View title = row instanceof TextView ? row : row.findViewById(R.id.title);
            rows.append(title == null ? "" : ((TextView) title).getText() + ";");
        }
        return rows.toString();
    }

    /** Opens the screen of the path and waits until its list shows these rows. */
    public static ListView openList(FragmentActivity activity, String path, final String rows) throws Exception {
        ReplaceInfoUtil.post(new Nav(path));
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        // The list is looked up inside the master panel, so it must belong to the screen shown
        // there; the wait requires it to be shown as well as to hold the rows.
        final ListView list = (ListView) activity.findViewById(R.id.dual_panel_master).findViewById(android.R.id.list);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return list.isShown() && rows(list).equals(rows);
            }
        });
        return list;
    }

    public static void logIn() throws Exception {
        // A reply with a token and attendee serial 1, saved as if a login had just been answered.
        Sync.saveLoginReply(AppRunner.context(), new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));
    }

    @Test
    public void connectTurnsSharingOnAndTheHeaderTurnsItOff() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start("aan://friends").get();
        View screen = activity.findViewById(R.id.dual_panel_master);
        View croutons = activity.findViewById(R.id.crouton_place);
        // Before login, the screen shows the invitation to share.
        waitFor(screen, "Share your schedule with your friends");

        // left for the home, the activation page doesn't turn sharing on at a later login
        activity.onBackPressed();
        logIn();
        // The event is posted by hand. The main looper is then idled for one second of wall time
        // so that any handler of the event has run before sharing is checked.
        BusProvider.post(new AttendeeApi.OnAttendeeLogin());
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Product.getInstance().getShareScheduleSource().isEnabled());
        // Clearing the tokens logs out again, so the screen offers Connect.
        Sync.setTokens(null, null);
        ReplaceInfoUtil.post(new Nav("/friends"));
        View connect = waitFor(screen, "Connect");

        // offline: the message only
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        connect.performClick();
        waitFor(croutons, activity.getString(R.string.internet_connection_required));
        // Offline, Connect shows only the crouton and never opens the loading dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));

        // logged out: the login first, then sharing goes on when the user logged in
        shadowOf(cm).setActiveNetworkInfo(network);
        connect.performClick();
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        // Online but logged out, Connect opens the login fragment first; once login succeeds, the
        // "Stop sharing" row appears and the loading dialog goes away.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login"));
        Login.type(activity, "dana", "keynote");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(screen, "Stop sharing");
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return activity.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null;
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.activate).getVisibility());

        // the one-time prompt posts, and tells how it went
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(Prefs.getInstance().contains("pref_post_popup_shown"));
        // Even the negative button leads to the "Posted." crouton.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(croutons, "Posted.");

        // stop sharing: a failure shows the error and keeps the list
        View stop = find(list, "Stop sharing");
        // Pointing the share URL at port 1 of the local host makes the stop request fail, so the
        // error crouton shows and the list stays.
        System.setProperty("settings.AUTH_api_share_my_schedule_url", "http://127.0.0.1:1/");
        stop.performClick();
        waitFor(croutons, activity.getString(R.string.generic_error_msg));
        // With the setting cleared, the second stop succeeds, Connect returns and the content
        // layout is hidden.
        System.clearProperty("settings.AUTH_api_share_my_schedule_url");
        stop.performClick();
        waitFor(screen, "Connect");
        assertEquals(View.GONE, screen.findViewById(R.id.content_layout).getVisibility());
    }
}
