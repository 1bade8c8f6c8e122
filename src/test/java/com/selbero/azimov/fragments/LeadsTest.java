/*
 * Drives the leads screen end to end in a Robolectric activity, and separately checks the
 * relative-date formatter. The long test logs in, starts the dual-panel activity, and walks one
 * list through editing, sync with and without a network, e-mail export, multi-select delete down
 * to the empty text, and a settings switch. After each step it reads the lead table directly
 * through small SQL helpers. Later steps build on earlier ones: row positions and the expected
 * serial assume the lead inserted and the rows deleted before them.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.share.ShareMyScheduleTest;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.selbero.azimov.share.ShareMyScheduleTest.find;
import static com.selbero.azimov.share.ShareMyScheduleTest.logIn;
import static com.selbero.azimov.share.ShareMyScheduleTest.rows;
import static com.selbero.azimov.share.ShareMyScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    /**
     * Set by the long test before any helper that reads it, such as open or mail.
     */
    private DualPanelActivity mActivity;

    /**
     * Opens the "/leads" path in the activity and passes along the expected row texts, each
     * followed by a semicolon, as in "A;B;".
     */
    private ListView open(String rows) throws Exception {
        return ShareMyScheduleTest.openList(mActivity, "/leads", rows);
    }

    /**
     * Returns the first column of the first result row as a string, or null when the query yields
     * no rows; the cursor is closed in finally even if reading throws.
     */
    private static String value(String sql) {
        Cursor c = UserData.getInstance().getdb().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Both sides go through String.valueOf, so a null expectation is compared as the text "null".
     * Waiting for a query that yields no row therefore works like waiting for a value.
     */
    private static void waitForValue(final String sql, final String value) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return String.valueOf(value).equals(String.valueOf(value(sql)));
            }
        });
    }

    /** The e-mail's HTML of the last chooser the app started. */
    private String mail() {
        // The shadow hands out each started intent once, so an activity must have been started
        // since the last read or chooser is null.
        Intent chooser = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, and the HTML body is read from
        // that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_HTML_TEXT);
    }

    /** Checks these rows, then taps the action mode's item. */
    private void select(ListView list, int item, int... positions) throws Exception {
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        // The list keeps its action mode and multi-choice callback in private fields, read here by
        // reflection. Checking rows is what starts the mode, so the checks must come first.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        // The title counts the checked rows, for example "2 selected" after checking positions 0
        // and 2.
        assertEquals(positions.length + " selected", mode.getTitle().toString());
        callback.onActionItemClicked(mode, mode.getMenu().findItem(item));
        // Runs the work the action posted to the main looper, so its dialog or started chooser is
        // visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leadsAreListedSyncedEditedDeletedAndExported() throws Exception {
        logIn();
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        View croutons = mActivity.findViewById(R.id.crouton_place);

        // 1. the list: the server's leads after the first sync; a row opens the lead, an edit is synced
        ListView list = open("Lena Ortiz;Tom Becker;");
        // Clicking position 0 opens the first lead's details in the master panel.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        DetailsView_Fragment page = (DetailsView_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        assertTrue(page.getNav().obj() instanceof Lead);
        assertEquals("Lena Ortiz", page.getNav().obj().name());
        // Posting a Nav with editing=1 and the lead's serial switches the same panel to the edit
        // form.
        ReplaceInfoUtil.post(new Nav("/lead?type=lead&editing=1&serial=" + page.getNav().obj().serial()));
        page = (DetailsView_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        ((TextView) waitFor(page.getView(), "Ortiz Labs")).setText("Ortiz Robotics");
        find(page.getView(), "Save").performClick();
        // Concatenating company and synchronised proves two things at once: the edited company was
        // stored, and the flag reads 1 once sync has run.
        waitForValue("SELECT company || synchronised FROM lead WHERE original_serial = 'L-1'", "Ortiz Robotics1");

        // 2. sync: offline only the message; online a new lead gets its id and BadgeUpdate reloads
        // the list; the label says when
        list = open("Lena Ortiz;Tom Becker;");
        // The first child of the bottom bar is the sync button; its text holds the label and, on a
        // second line, the last sync time.
        View bar = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView().findViewById(R.id.bbv_bottom_bar);
        assertEquals("Sync\nLast synced just now", ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString());
        ContentValues lead = new ContentValues();
        lead.put("name", "Ada Park");
        lead.put("email", "ada@park.example");
        // A lead inserted straight into the table has no original_serial until a sync with the
        // server assigns one.
        UserData.getInstance().getdb().insert(Lead.TABLE_NAME, null, lead);
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the sync click produce only the internet-required
        // message. The original NetworkInfo is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ViewGroup) bar).getChildAt(0).performClick();
        waitFor(croutons, mActivity.getString(R.string.internet_connection_required));
        // The offline sync left the new lead without a server serial.
        assertNull(value("SELECT original_serial FROM lead WHERE name = 'Ada Park'"));
        shadowOf(cm).setActiveNetworkInfo(network);
        ((ViewGroup) bar).getChildAt(0).performClick();
        waitForValue("SELECT original_serial FROM lead WHERE name = 'Ada Park'", "L-101");
        // Copied to a final local so the anonymous Condition can read it.
        final ListView shown = list;
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return rows(shown).equals("Ada Park;Lena Ortiz;Tom Becker;");
            }
        });
        // The new lead now sits at position 0, so the edited lead is at position 1 and its
        // subtitle shows the saved company.
        assertEquals("Ortiz Robotics", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.subtitle)).getText().toString());

        // 4. export all from the bar
        find(list.getRootView(), "Export all").performClick();
        // The mail started by Export all must hold every lead, checked through two bold names and
        // the edited company.
        String mail = mail();
        assertTrue(mail, mail.contains("<b>Ada Park</b>") && mail.contains("<b>Tom Becker</b>")
                && mail.contains("Ortiz Robotics"));

        // 3. select several: export them; delete them here and on the server
        select(list, R.id.menu_item_export, 0, 2);
        // Positions 0 and 2 were exported, so the mail has the first and third leads and not the
        // middle one.
        mail = mail();
        assertTrue(mail, mail.contains("Ada Park") && mail.contains("Tom Becker") && !mail.contains("Lena"));
        // Deleting positions 1 and 2 asks for confirmation with the plural message for two leads.
        select(list, R.id.menu_item_delete, 1, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete these 2 leads?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the reopened list shows one lead, and the table is polled until the
        // local deletion leaves one row.
        list = open("Ada Park;");
        waitForValue("SELECT count(*) FROM lead", "1");

        // the last one: the empty text
        select(list, R.id.menu_item_delete, 0);
        // A single selection gets the singular message.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete this lead?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no leads, the list's only row is the no-leads text.
        open(mActivity.getString(R.string.lead_gen_no_leads) + ";");
        waitForValue("SELECT count(*) FROM lead", "0");

        // the export-all button only with its setting
        System.setProperty("settings.CONFIG_leads_show_export_leads_toolbar_button", "false");
        // With the setting false the toolbar has no Export all button. The property is cleared
        // afterwards so other tests see the default.
        open(mActivity.getString(R.string.lead_gen_no_leads) + ";");
        assertNull(find(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView(), "Export all"));
        System.clearProperty("settings.CONFIG_leads_show_export_leads_toolbar_button");
    }

    @Test
    public void relativeDatesUpToAWeekThenTheDate() {
        // A fixed start time, so each expected string depends only on the offset added to it.
        long start = 1000000000000L;
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd", Locale.US);
        RelativeDateFormatter.Builder builder = new RelativeDateFormatter.Builder()
                .setTimeStampFormat(format).setStartTimeOfSpan(start);
        // With DAYS as the limit, spans under a week read relatively and longer ones fall back to
        // the timestamp format.
        RelativeDateFormatter days = builder.setLimitDateInterval(RelativeDateFormatter.DateInterval.DAYS).build();
        // 59000 ms is under a minute, so "just now"; 61000 ms on the next line is one whole
        // minute.
        assertEquals("just now", days.formatTimeSpan(start + 59000));
        assertEquals("1 minute ago", days.formatTimeSpan(start + 61000));
        // 83999000 ms is 23 hours, 19 minutes and 59 seconds, shown in whole hours.
        assertEquals("23 hours ago", days.formatTimeSpan(start + 83999000));
        // One millisecond short of seven days still counts as six days.
        assertEquals("6 days ago", days.formatTimeSpan(start + 7 * 86400000L - 1));
        // At exactly seven days the formatter returns the start time in the "MMMM dd" pattern.
        assertEquals(format.format(new Date(start)), days.formatTimeSpan(start + 7 * 86400000L));
    }
}
