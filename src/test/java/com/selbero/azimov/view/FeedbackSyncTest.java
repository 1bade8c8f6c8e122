/*
 * Tests how feedback answers are kept and sent while signed in. The cases are a favorite that
 * makes feedback pending and its did-not-attend button, automatic sending on every change, the
 * app's own feedback form, and the time window in which a session's form shows. Before each test
 * the activity is started and the user is logged in if not already. After each test, every
 * settings property these tests set is cleared, so one test's settings don't reach the next.
 * Sending is checked by polling FeedbackAnswer rows until they report synchronised, and the
 * feedback list by polling its adapter's row count.
 */
package com.selbero.azimov.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.fragments.GeneralAppFeedback_F;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static com.selbero.azimov.view.FeedbackForms.find;
import static com.selbero.azimov.view.FeedbackForms.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSyncTest {

    private DualPanelActivity mActivity;

    /**
     * Settings are read from system properties under the "settings." prefix.
     */
    private static void set(String key, String value) {
        System.setProperty("settings." + key, value);
    }

    @Before
    public void signedIn() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // The login state can carry over from an earlier test, so logging in is done only when
        // needed.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            assertEquals("activated", Login.login(mActivity, "dana", "keynote"));
        }
    }

    @After
    public void settingsBack() {
        // Every key passed to set in this class must be listed here, or it stays set for the tests
        // that run after.
        for (String key : new String[]{"CONFIG_add_favorite_to_feedback", "CONFIG_feedback_enable_did_not_attend_button",
                "CONFIG_feedback_auto_sync", "CONFIG_feedback_allow_repost",
                "CONFIG_feedback_hide_past_event_buffer_seconds", "CONFIG_feedback_time_start_offset",
                "CONFIG_detail_feedback_show_at_time_start"}) {
            System.clearProperty("settings." + key);
        }
    }

    /**
     * Polls until every given answer reports synchronised; with no answers it holds on the first
     * check.
     */
    private static void waitSynced(final FeedbackAnswer... answers) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                for (FeedbackAnswer answer : answers) {
                    if (!answer.isSynchronized()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The rows of the feedback list: its two headers and the sessions, once there are that many. */
    private void waitListRows(final int rows) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() throws Exception {
                // The master panel is cast to FeedbackList_F, so this works only while the list is
                // shown; a null adapter means the list isn't built yet.
                ListAdapter list = ((FeedbackList_F) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master)).getListAdapter();
                return list != null && list.getCount() == rows;
            }
        });
    }

    @Test
    public void aFavoriteMakesFeedbackPendingAndDidNotAttendAnswersIt() throws Exception {
        set("CONFIG_add_favorite_to_feedback", "true");
        set("CONFIG_feedback_enable_did_not_attend_button", "true");
        // The clock is set an hour after event 2 starts, so its form is inside its feedback
        // window.
        Prefs.getInstance().setDebugDatetime(new Date(new Event(2).timeStart().getTime() + 3600000));
        EventFavorites.addEvent(mActivity, 1, 0, 1, null);
        EventFavorites.addEvent(mActivity, 2, 0, 1, null);
        // Both events are favorited, but only event 2 gets the pending required answer [0]; event
        // 1 gets none.
        assertEquals("[0]", FeedbackAnswers.getRequiredFeedbackAnswer("2", "e"));
        assertEquals(null, FeedbackAnswers.getRequiredFeedbackAnswer("1", "e"));
        ReplaceInfoUtil.post(new Nav("/feedback_list"));
        // Three rows are the two headers plus event 2.
        waitListRows(3);

        FeedbackViewGroup form = FeedbackForms.openSession(mActivity, 2);
        one(form, Button.class, mActivity.getString(R.string.feedbacks_did_not_attend)).performClick();
        // Question -1 of the set stores the did-not-attend state, which must reach the server as
        // [-1].
        FeedbackAnswer state = new FeedbackAnswer("2", "e", 1, -1);
        waitSynced(state);
        assertEquals("[-1]", state.getAnswerFromDb());
        ReplaceInfoUtil.post(new Nav("/feedback_list"));
        // Down to the two headers: event 2 is no longer pending.
        waitListRows(2);

        // opened again: no did-not-attend button, and the submit button sends
        form = FeedbackForms.openSession(mActivity, 2);
        assertTrue(find(form, Button.class, mActivity.getString(R.string.feedbacks_did_not_attend)).isEmpty());
        one(form, RadioButton.class, "3").performClick();
        one(form, Button.class, mActivity.getString(R.string.submit_feedback)).performClick();
        // Waits on question 1 of the same set, the answer the tap on "3" stored.
        waitSynced(new FeedbackAnswer("2", "e", 1, 1));
    }

    @Test
    public void autoSyncSendsEachChangeAndEarlierAnswers() throws Exception {
        set("CONFIG_feedback_auto_sync", "true");
        // An answer of another set with a null value, saved locally so auto sync has a row of the
        // app's form to fill from the server.
        FeedbackAnswer web = new FeedbackAnswer("aan2017", "pid", 2, 10);
        web.setAnswer(null);
        web.saveToDb();
        // An answer saved before the form opens, not yet sent.
        FeedbackAnswer earlier = new FeedbackAnswer("2", "e", 1, 9);
        earlier.setAnswer(new JSONArray().put("Great talks"));
        earlier.saveToDb();
        assertFalse(earlier.isSynchronized());

        FeedbackViewGroup form = FeedbackForms.openSession(mActivity, 2);
        one(form, RadioButton.class, "No").performClick();
        // With auto sync on, one tap on "No" sends both that answer and the earlier unsent one.
        waitSynced(earlier, new FeedbackAnswer("2", "e", 1, 2));
        // and the server's answers come back: the app's form's rating (from the web, or sent before)
        assertTrue(web.isSynchronized());
        // The value from the server is [4] or [5], as the regex allows.
        assertTrue(web.getAnswerFromDb().matches("\\[[45]]"));
    }

    @Test
    public void theAppsOwnFormIsSentAndBuiltAgain() throws Exception {
        ReplaceInfoUtil.post(new Nav("/app_feedback?feedback_set_id=2"));
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof GeneralAppFeedback_F);
        final FeedbackViewGroup form = FeedbackForms.form(mActivity);
        one(form, RadioButton.class, "5").performClick();
        one(form, EditText.class, null).setText("More maps");
        set("CONFIG_feedback_allow_repost", "false");
        one(form, Button.class, mActivity.getString(R.string.submit_feedback)).performClick();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                List<Button> buttons = find(form, Button.class, mActivity.getString(R.string.submit_feedback));
                return buttons.size() == 1 && buttons.get(0).getVisibility() == View.GONE;
            }
        });
        // The typed text is stored for question 11 of set 2 as a one-string JSON array.
        FeedbackAnswer text = new FeedbackAnswer("aan2017", "pid", 2, 11);
        assertTrue(text.isSynchronized());
        assertEquals("[\"More maps\"]", text.getAnswerFromDb());
        // The rebuilt form keeps the chosen rating.
        assertTrue(one(form, RadioButton.class, "5").isChecked());

        // its Submit thanks and closes it, its Cancel closes it: back to the screen under it, the app stays
        for (int button : new int[]{R.string.submit, R.string.cancel}) {
            // Each pass notes the screen under the form, opens the form on top and taps one
            // button; that screen must come back and the activity must keep running.
            Fragment under = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
            ReplaceInfoUtil.post(new Nav("/app_feedback?feedback_set_id=2"));
            View screen = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView();
            one(screen, Button.class, mActivity.getString(button)).performClick();
            assertEquals(under, AppRunner.fragmentIn(mActivity, R.id.dual_panel_master));
            assertFalse(mActivity.isFinishing());
        }
        // Checked after both passes, so the Cancel pass must leave Submit's thanks toast as the
        // latest one.
        assertEquals(mActivity.getString(R.string.toast_thanks_filling_survey), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormShowsInItsTimeWindow() {
        Event session = new Event(2);
        long start = session.timeStart().getTime();
        // Each pair is a clock time and 1 if the form shows: 5 minutes after the start it is
        // hidden, at 11 minutes it shows, and 2 hours after the stop it still shows.
        long[][] visibleAt = {{start + 300000, 0}, {start + 660000, 1}, {session.timeStop().getTime() + 7200000, 1}};
        for (long[] at : visibleAt) {
            Prefs.getInstance().setDebugDatetime(new Date(at[0]));
            assertEquals(at[1] == 1, FeedbackViewGroup.isFeedbackVisible(session));
        }
        Event noStop = new Event(2) {
            @Override
            public Date timeStop() {
                return null;
            }
        };
        // The clock is still 2 hours after event 2's stop, and a session with no stop time shows
        // its form there too.
        assertTrue(FeedbackViewGroup.isFeedbackVisible(noStop));
        set("CONFIG_feedback_hide_past_event_buffer_seconds", "3600");
        // A one-hour buffer after the stop hides the session's form at 2 hours past its stop.
        assertFalse(FeedbackViewGroup.isFeedbackVisible(session));
        assertFalse(FeedbackViewGroup.isFeedbackVisible(noStop)); // an hour after its start
        set("CONFIG_feedback_time_start_offset", "0");
        // With a start offset of 0, a minute before the start is enough to show the form while the
        // buffer setting still stands.
        Prefs.getInstance().setDebugDatetime(new Date(start - 60000));
        assertTrue(FeedbackViewGroup.isFeedbackVisible(session));
        set("CONFIG_detail_feedback_show_at_time_start", "true");
        // Turning on show at time start hides the form again before the start.
        assertFalse(FeedbackViewGroup.isFeedbackVisible(session));
    }
}
