/*
 * Calls SessionLiveApi and checks what reaches its callbacks: the list of session ids, the event
 * found for each id, and per-event live counts or a failure. Each callback puts one answer into a
 * one-slot queue, and answer() waits up to 10 seconds for it, so the test reads the results in
 * call order.
 */
package com.selbero.azimov;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.SessionLiveApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SessionLiveTest {

    /**
     * With capacity 1, add throws IllegalStateException if a second answer arrives before the
     * first is taken.
     */
    private final BlockingQueue<Object> mAnswers = new ArrayBlockingQueue<>(1);

    private final SessionLiveApi.OnSessionLiveInfoListener mInfo = new SessionLiveApi.OnSessionLiveInfoListener() {
        public void onSessionLiveInfo(int radarCount, int pollCount, int contentCount) {
            // The counts are stored as a list, so one equals check covers all three in order.
            mAnswers.add(Arrays.asList(radarCount, pollCount, contentCount));
        }

        public void onFailed() {
            mAnswers.add("failed");
        }
    };

    private Object answer() throws Exception {
        // Returns null on timeout, and the assertion that follows then fails.
        return mAnswers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void thePollServerNamesItsSessionsAndTheirCounts() throws Exception {
        AppRunner.start(null);
        SessionLiveApi.getInstance().getSessionsWithPoll(new OnFinishResultListener<ArrayList<String>>() {
            public void onFinish(Boolean success, ArrayList<String> ids) {
                mAnswers.add(success ? ids : "failed");
            }
        });
        assertEquals(Arrays.asList("S-1004", "S-1001", "S-9999"), answer());
        assertEquals(1, SessionLiveApi.getDataObjectBySessionId("S-1001").serial());
        // S-9999 is in the server's list, yet no event is found for it.
        assertNull(SessionLiveApi.getDataObjectBySessionId("S-9999"));

        SessionLiveApi.getInstance().getSessionLiveInfo(new Event(1), mInfo);
        // Event 1 gives a radar count of 3, a poll count of 2 and a content count of 0.
        assertEquals(Arrays.asList(3, 2, 0), answer());
        SessionLiveApi.getInstance().getSessionLiveInfo(new Event(3), mInfo);
        // Event 3 reports through onFailed.
        assertEquals("failed", answer());
    }
}
