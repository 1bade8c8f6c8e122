/*
 * Checks that private itinerary entries from the server become rows of the meeting table, and that
 * a stored meeting the server no longer lists is removed by the next fetch. A saved login reply
 * gives the app a token before it starts. meetings() reads the table back as "original_id:name"
 * pairs, sorted and joined by spaces, and waitForMeetings polls until that string matches.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.model.Meeting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /** The stored meetings: original id and name. */
    private static String meetings() {
        // Sorting by original_id makes the string predictable, e.g. "M-0:Old M-1:Board lunch".
        Cursor c = Meeting.getDb().rawQuery("SELECT original_id || ':' || name FROM meeting ORDER BY original_id", null);
        StringBuilder ids = new StringBuilder();
        while (c.moveToNext()) {
            ids.append(c.getString(0)).append(' ');
        }
        c.close();
        // trim drops the space after the last pair; an empty table gives "".
        return ids.toString().trim();
    }

    private static void waitForMeetings(final String ids) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return meetings().equals(ids);
            }
        });
    }

    @Test
    public void theItinerarysPrivateEntriesBecomeMeetings() throws Exception {
        Context context = AppRunner.context();
        // Saved before AppRunner.start so the request the app makes on startup is sent as a
        // logged-in attendee.
        Sync.saveLoginReply(context, new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));

        // the app asks for them once the content database is open (CONFIG_meetings_enabled)
        AppRunner.start(null);
        waitForMeetings("M-1:Board lunch");

        // one the server no longer lists is dropped
        Meeting old = new Meeting("M-0");
        old.setName("Old");
        old.setStartTime(new Date());
        old.setEndTime(new Date());
        assertTrue(old.saveToDb());
        // Waiting here proves the local meeting was stored before the fetch that must drop it.
        waitForMeetings("M-0:Old M-1:Board lunch");
        new MeetingsApi().getMeetings();
        waitForMeetings("M-1:Board lunch");

        // a failed request hands the parser no list
        assertTrue(Product.getInstance().getMeetingsAdapter().getJSONParser().parseArray(null).isEmpty());
    }
}
