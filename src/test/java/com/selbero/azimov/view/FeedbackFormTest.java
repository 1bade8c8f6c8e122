/*
 * Takes one session's feedback form through a full answer-and-send run. The run covers the
 * question views and their order, a child question shown by a "yes", answers saved as each one is
 * tapped, a missing required answer, no network, a login and a confirmation before sending, a
 * server that can't be reached, and a form that may not be sent twice. Answers are read back as
 * FeedbackAnswer rows for event 2, type e, set 1. Each phase that sets a settings system property
 * clears it at its end. Waits poll through AppRunner until the expected text, toast or dialog
 * shows.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.services.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selbero.azimov.view.FeedbackForms.find;
import static com.selbero.azimov.view.FeedbackForms.one;
import static com.selbero.azimov.view.FeedbackForms.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

    /**
     * The argument is the question number; session "2", type "e" and set 1 are the same for every
     * lookup in this test.
     */
    private static FeedbackAnswer answer(int question) {
        return new FeedbackAnswer("2", "e", 1, question);
    }

    @Test
    public void aSessionsFormIsAnsweredAndSent() throws Exception {
        final DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        FeedbackViewGroup form = FeedbackForms.openSession(activity, 2);

        // one form per question, the child (what you liked) right after its parent, shown by a "yes"
        String types = "";
        for (AzimovFeedbackView view : find(form, AzimovFeedbackView.class, null)) {
            // Each class name loses "Azimov" and "FeedbackView", so AzimovYesNoFeedbackView gives
            // "YesNo"; the expected string ends in a space because every name adds one.
            types += view.getClass().getSimpleName().replaceAll("Azimov|FeedbackView", "") + " ";
        }
        assertEquals("ScaleRating YesNo Single Multi Slider IndexRatingRating Button Spinner Text ", types);
        // one fails unless exactly one match exists, so this also proves the form has a single
        // Single view, the hidden child.
        AzimovSingleFeedbackView child = one(form, AzimovSingleFeedbackView.class, null);
        assertEquals(View.GONE, child.getVisibility());
        one(form, RadioButton.class, "Yes").performClick();
        assertEquals(View.VISIBLE, child.getVisibility());
        // Answers are stored as soon as they are tapped, as a JSON array of the chosen index:
        // "Yes" is 1 for question 2.
        assertEquals("[1]", answer(2).getAnswerFromDb());
        one(form, RadioButton.class, "The content").performClick();
        one(form, Button.class, "Too fast").performClick();
        assertEquals("[1]", answer(3).getAnswerFromDb());
        // "The content" stores index 1 for question 3, and "Too fast" stores index 2 for question
        // 7.
        assertEquals("[2]", answer(7).getAnswerFromDb());

        // the required rating is missing
        Button submit = one(form, Button.class, "Submit feedback");
        // The starred rating is still unanswered, so submit shows the missing-answer text and
        // turns that label red.
        submit.performClick();
        waitShows(activity, activity.getString(R.string.feedback_answer_missing));
        TextView rating = one(form, TextView.class, "How would you rate the session? *");
        // Another label's colour is read first as the normal colour that the rating label must get
        // back once it is answered.
        int color = one(form, TextView.class, "Would you recommend it?").getCurrentTextColor();
        assertEquals(Color.RED, rating.getCurrentTextColor());
        one(form, RadioButton.class, "4").performClick();
        assertEquals(color, rating.getCurrentTextColor());

        // offline
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network the app sees no connection; the saved info is put back right
        // after.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        waitShows(activity, activity.getString(R.string.feedback_internet_connection_required));
        shadowOf(cm).setActiveNetworkInfo(network);

        // not signed in: the login, then the confirmation, then the form is sent
        System.setProperty("settings.CONFIG_feedback_show_confirmation", "true");
        // Signed out, submit asks for a login first; with show_confirmation on, a dialog with the
        // feedback title must then appear, and only its positive button sends the form.
        submit.performClick();
        Login.type(activity, "dana", "keynote");
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && activity.getString(R.string.feedback_dialog_title).equals(shadowOf(dialog).getTitle().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShows(activity, "Thank you, your feedback was sent.");
        assertTrue(answer(1).isSynchronized());
        assertTrue(answer(7).isSynchronized());
        assertEquals("[1]", answer(-1).getAnswerFromDb());
        // After a successful send the button is enabled again with its normal label, and the
        // progress indicator is hidden.
        assertTrue(submit.isEnabled());
        assertEquals(activity.getString(R.string.submit_feedback), submit.getText().toString());
        assertFalse(ActionBarProgressControllerImpl.isProgressVisible());
        System.clearProperty("settings.CONFIG_feedback_show_confirmation");

        // the server can't be reached: said, and the button stays
        System.setProperty("settings.AUTH_api_feedback_sync_url", "http://127.0.0.1:1/feedback");
        one(form, RadioButton.class, "5").performClick();
        submit.performClick();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return activity.getString(R.string.feedback_submit_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(submit.isEnabled());
        assertFalse(answer(1).isSynchronized());
        System.clearProperty("settings.AUTH_api_feedback_sync_url");

        // no reposting: the sent form, built again, has no button
        System.setProperty("settings.CONFIG_feedback_allow_repost", "false");
        submit.performClick();
        // A final copy of the form, so the anonymous condition can read it.
        final FeedbackViewGroup sent = form;
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                List<Button> buttons = find(sent, Button.class, activity.getString(R.string.submit_feedback));
                // With repost off, a successful send rebuilds the form with its single submit
                // button gone.
                return buttons.size() == 1 && buttons.get(0).getVisibility() == View.GONE;
            }
        });
        assertTrue(answer(1).isSynchronized());
        // The rating changed to 5 during the failed send is the value that is finally synced.
        assertEquals("[5]", answer(1).getAnswerFromDb());
        assertEquals(new FeedbackQuestionSet(1).getAllQuestions().size(), sent.getAnswers().size()); // once each
        System.clearProperty("settings.CONFIG_feedback_allow_repost");
    }
}
