/*
 * Checks where the host shows messages and progress. Croutons posted through ViewUtil appear in
 * the activity's crouton place and snackbars in the content view. While the login dialog is open,
 * croutons go into the dialog's own place instead. The second half checks that the progress
 * indicator stays shown until every token taken from startProgressBarGetToken has been stopped.
 */
package com.selbero.azimov;

import android.os.Looper;
import android.view.View;

import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selbero.azimov.AppRunner.shows;
import static com.selbero.azimov.AppRunner.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void theHostShowsMessagesAndProgress() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        View croutonPlace = activity.findViewById(R.id.crouton_place);
        // Final so the anonymous condition below can read it.
        final View progress = activity.findViewById(R.id.dual_panel_progress);

        ViewUtil.CroutonBuilder.with("Saved").asInfo().post();
        waitShows(croutonPlace, "Saved");
        ViewUtil.displayGenericAlertMsgOnUI();
        waitShows(croutonPlace, AppRunner.context().getString(R.string.generic_error_msg));

        View content = activity.findViewById(android.R.id.content);
        ViewUtil.showSnackbarInfo(activity, "Snack");
        waitShows(content, "Snack");

        // with the login dialog up, croutons (a page with no route) go into it
        AttendeeApi.getInstance().login(activity, null);
        View dialogPlace = Login.loginFragment(activity).getDialog().findViewById(R.id.dialog_crouton_place);
        // A path with no route yields the nav_no_screen crouton, used here only as a message
        // source.
        ReplaceInfoUtil.post(new Nav("/nowhere"));
        String noScreen = activity.getString(R.string.nav_no_screen);
        waitShows(dialogPlace, noScreen);
        // The same message must not also appear in the activity's own place.
        assertFalse(shows(croutonPlace, noScreen));
        Login.close(activity);

        // the indicator shows while a token is held
        int first = ActionBarProgressControllerImpl.startProgressBarGetToken();
        int second = ActionBarProgressControllerImpl.startProgressBarGetToken();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return progress.isShown();
            }
        });
        // Two tokens are held; stopping the first leaves the indicator shown, and only stopping
        // the second hides it (GONE).
        ActionBarProgressControllerImpl.stopProgressBar(first);
        // Idling the main looper runs any posted visibility change before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShown());
        ActionBarProgressControllerImpl.stopProgressBar(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
