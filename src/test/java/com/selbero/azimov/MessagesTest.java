package com.selbero.azimov;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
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

    /** A dialog with a place for croutons, as the login dialog has. */
    public static class LoginDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FrameLayout place = new FrameLayout(getActivity());
            place.setId(R.id.dialog_crouton_place);
            return new AlertDialog.Builder(getActivity()).setView(place).create();
        }
    }

    @Test
    public void theHostShowsMessagesAndProgress() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        View croutonPlace = activity.findViewById(R.id.crouton_place);
        final View progress = activity.findViewById(R.id.dual_panel_progress);

        ViewUtil.CroutonBuilder.with("Saved").asInfo().post();
        waitShows(croutonPlace, "Saved");
        ViewUtil.displayGenericAlertMsgOnUI();
        waitShows(croutonPlace, AppRunner.context().getString(R.string.generic_error_msg));

        View content = activity.findViewById(android.R.id.content);
        ViewUtil.showSnackbarInfo(activity, "Snack");
        waitShows(content, "Snack");

        // with the login dialog up, croutons go into it
        LoginDialog login = new LoginDialog();
        login.show(activity.getSupportFragmentManager(), ViewUtil.DIALOG_FRAGMENT_WITH_CROUTON);
        activity.getSupportFragmentManager().executePendingTransactions();
        View dialogPlace = login.getDialog().findViewById(R.id.dialog_crouton_place);
        ViewUtil.showCroutonAlert("Wrong password");
        waitShows(dialogPlace, "Wrong password");
        assertFalse(shows(croutonPlace, "Wrong password"));

        // the indicator shows while a token is held
        int first = ActionBarProgressControllerImpl.startProgressBarGetToken();
        int second = ActionBarProgressControllerImpl.startProgressBarGetToken();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return progress.isShown();
            }
        });
        ActionBarProgressControllerImpl.stopProgressBar(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShown());
        ActionBarProgressControllerImpl.stopProgressBar(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
