/*
 * Tests the agenda screen's list of favorite sessions and meetings, and its e-mail export. The
 * first test builds two favorites and a meeting timed between them. It checks time order, the row
 * clicks that reach onNav through the bus, view reuse, and the reminder setting. The second fills
 * favorites and notes and checks the HTML mailed for the chosen tabs. Both clear favorites first
 * and restore settings afterward, since stored data outlives a test.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.util.DateUtil;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.Nav;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAgendaTest {

    /**
     * The last Nav posted on the bus, filled only once this object is registered.
     */
    private Nav mOpened;

    @Subscribe
    public void onNav(Nav nav) {
        mOpened = nav;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favoriteSessionsAndMeetingsInTimeOrder() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        EventFavorites.removeAllEvents(); // the other test's
        EventFavorites.addEvent(activity, 2, 0, 1, null);
        // Added as 2 then 1, yet the list shows 1 first, so order comes from start times rather
        // than insertion.
        EventFavorites.addEvent(activity, 1, 0, 1, null);
        Meeting meeting = new Meeting("T-1");
        meeting.setName("Lunch with Ravi");
        // The meeting starts an hour after event 1 and ends when event 2 starts, placing it
        // between the two sessions.
        meeting.setStartTime(new Date(new Event(1).timeStart().getTime() + 3600000));
        meeting.setEndTime(new Date(new Event(2).timeStart().getTime()));
        // This picture is checked later, when the row view is reused.
        meeting.setTopRightImage("ic_beacon_notif");
        assertTrue(meeting.saveToDb());
        AgendaScreen agenda = new AgendaScreen(activity);
        // From here on, the Nav each row click posts reaches onNav.
        BusProvider.register(this);

        // Three rows: two sessions and the meeting.
        assertEquals(3, agenda.mAgenda.getListAdapter().getCount());
        assertEquals("Opening Plenary", text(agenda.row(0), R.id.name));
        View meetingRow = agenda.row(1);
        assertEquals("Lunch with Ravi", text(meetingRow, R.id.name));
        assertEquals("Advances in Stroke Care", text(agenda.row(2), R.id.name));
        assertEquals(View.VISIBLE, meetingRow.findViewById(R.id.reminder).getVisibility());
        assertEquals(View.VISIBLE, agenda.row(0).findViewById(R.id.reminder).getVisibility());

        meetingRow.performClick();
        assertEquals("/agenda_item", mOpened.getPath());
        // The meeting opens as an agenda item keyed by its own serial.
        assertEquals(String.valueOf(meeting.serial()), mOpened.getQueryString(Nav.PARAM_SERIAL));
        // Session rows react on their content layout; this one opens serial 2.
        agenda.row(2).findViewById(R.id.content_layout).performClick();
        assertEquals("2", mOpened.getQueryString(Nav.PARAM_SERIAL));

        // the meeting's row reused for a started meeting without a picture: neither reminder nor picture stays
        ImageView picture = (ImageView) meetingRow.findViewById(R.id.img_registration);
        assertNotNull(picture.getDrawable());
        Meeting started = new Meeting("T-2");
        // Started an hour ago, ends now, and has no image set.
        started.setStartTime(new Date(DateUtil.currentDateTime().getTime() - 3600000));
        started.setEndTime(DateUtil.currentDateTime());
        // Building into the existing row view must reset what the earlier meeting set there.
        new MeetingFavoriteListItem(started, activity).buildView(meetingRow);
        assertEquals(View.GONE, meetingRow.findViewById(R.id.reminder).getVisibility());
        assertNull(picture.getDrawable());

        // With reminders disabled through the setting, neither the session nor the meeting row
        // shows the button. The property is cleared so later tests get the default.
        System.setProperty("settings.CONFIG_enable_reminders", "false");
        assertEquals(View.GONE, agenda.row(0).findViewById(R.id.reminder).getVisibility());
        assertEquals(View.GONE, agenda.row(1).findViewById(R.id.reminder).getVisibility());
        System.clearProperty("settings.CONFIG_enable_reminders");
    }

    /** Picks tabs of the export dialog (in the order of the favorite tabs), sends, and returns the e-mail. */
    private static Intent export(MyAgenda_F agenda, int... tabs) {
        // Opens the export dialog through the options menu item.
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.agenda_export));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int tab : tabs) {
            // Each click toggles that tab in the multi-choice list; passing no tabs leaves nothing
            // chosen.
            shadowOf(dialog).clickOnItem(tab);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work finish so that a started chooser is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(agenda.getActivity()).getNextStartedActivity();
        // Null when nothing was started, otherwise the send intent wrapped inside the chooser.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theExportMailsTheChosenTabs() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        EventFavorites.removeAllEvents(); // the other test's
        EventFavorites.addEvent(activity, 1, 0, 1, null);
        EventFavorites.addEvent(activity, 4, 0, 1, null); // a poster
        EventFavorites.addEvent(activity, 5, 0, 1, null);
        // A deactivated favorite must not appear in the export.
        EventFavorites.deactivateEvent(activity, new Event(5));
        // Notes for a favorite, for a session that is not a favorite, and for serial 99, which has
        // no session.
        for (Object[] note : new Object[][]{{1, "Ask about trials"}, {2, "Room change"}, {99, "Gone"}}) {
            ContentValues values = new ContentValues();
            values.put("type", "e");
            values.put("serial", (Integer) note[0]);
            values.put("pid", Model.getPid());
            values.put("note", (String) note[1]);
            NoteFavorites.getDb().insert(NoteFavorites.TABLE_NAME, null, values);
        }
        MyAgenda_F agenda = new AgendaScreen(activity).mAgenda;

        // With no tab chosen, no mail is started.
        assertNull(export(agenda));
        // Choosing the first two tabs yields a SENDTO mail with the agenda subject.
        Intent mail = export(agenda, 0, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("My agenda: Event Guide", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(html, html.startsWith("<html><body><b>My Sessions</b>"));
        assertTrue(html.contains("<br/><b><a href=\"https://meeting.example/sessions/S-1001\"> Opening Plenary</a>:</b><br/>"
                + new Event(1).getDateTimeFormatted() + "<br/>Welcome and keynote<br/>"));
        assertTrue(html.contains("Poster Session A"));
        assertFalse(html.contains("Exhibit Hall Open")); // removed
        assertFalse(html.contains("null")); // the note on a session that is gone
        // A notes section follows the sessions; it holds notes of sessions not listed above, while
        // listed sessions carry their notes inline.
        int notes = html.indexOf("<b>My notes: Notes</b>");
        assertTrue(notes > 0);
        assertTrue(html.substring(notes).contains("Advances in Stroke Care"));
        assertFalse(html.substring(notes).contains("Opening Plenary")); // listed above
        // each item carries its note
        assertTrue(html.substring(0, notes).contains("Welcome and keynote<br/>Ask about trials<br/>"));
        assertTrue(html.substring(notes).contains("Scientific session<br/>Room change<br/>"));

        // a meetings tab lists the meetings
        Meeting meeting = new Meeting("T-3");
        meeting.setName("Board lunch");
        assertTrue(meeting.saveToDb());
        // Replaces the favorite tabs with one meeting-style tab; clearInstance drops the cached
        // config so the new setting is read.
        System.setProperty("settings." + FavConfig.SETTING, "[{\"name\":\"Meetings\",\"style\":\"meeting\"}]");
        FavConfig.clearInstance();
        try {
            assertTrue(export(agenda, 0).getStringExtra(Intent.EXTRA_HTML_TEXT).contains("Board lunch"));
        } finally {
            // Runs even if the assertion fails, so the setting and cached config go back to their
            // defaults.
            System.clearProperty("settings." + FavConfig.SETTING);
            FavConfig.clearInstance();
            new MeetingController().dropAllNotIn(""); // for the other test
        }
    }
}
