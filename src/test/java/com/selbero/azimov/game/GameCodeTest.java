/*
 * Tests game codes entered by hand and by scanning, with the server's answer shown in the crouton
 * area. `type` opens the manual-entry dialog, fills its text field, confirms, and waits for the
 * expected answer. Scans are counted through `onScan` once the test registers on the bus, which
 * shows that two scanner results produce one `Barcode` event. The last step takes the network away
 * and checks the offline alert.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BarcodeScannerDialogFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.Login;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selbero.azimov.AppRunner.waitShows;
import static com.selbero.azimov.game.GameScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameCodeTest {

    private DualPanelActivity mActivity;
    /**
     * Number of `Barcode` events seen on the bus after registration.
     */
    private int mScans;

    @Subscribe
    public void onScan(Barcode barcode) {
        mScans++;
    }

    /** Types the code into the manual entry and waits for the crouton with the server's answer. */
    private void type(View game, String code, String answer) throws Exception {
        // The manual button opens an alert whose custom view is the code's `EditText`.
        game.findViewById(R.id.game_add_manual_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShows(mActivity.findViewById(R.id.crouton_place), answer);
    }

    @Test
    public void codesTypedOrScannedScoreOnce() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        GameScreens.signIn();
        Fragment game = GameScreens.open(mActivity, "/game");
        View view = game.getView();
        // The counter reads 3/3 before any code and 2/3 after one accepted code.
        waitShows(view, "3/3");

        // a good code: the server's message, then points, rank and the tab follow
        type(view, "HALL-2030", "+50 points: Visit the exhibit hall");
        waitShows(view, "2/3");
        // The 50 points come from the accepted code.
        assertEquals("50", text(view, R.id.game_header_stats_my_points_value));
        waitShows(view, "50 points, done");
        // used or unknown: the server's failure
        type(view, "HALL-2030", "Already used.");
        // The same code in lower case is answered as unknown.
        type(view, "hall-2030", "Unknown code.");

        // scanned: the camera permission first, then the scanner's one code
        BusProvider.register(this);
        // The scan button first asks for the camera; `fragmentIn` lets the pending work run.
        view.findViewById(R.id.game_add_scan_btn).performClick();
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        AppRunner.grant(mActivity, Manifest.permission.CAMERA);
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        // Once the camera is granted, the scanner dialog is shown under the tag "dialog".
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BarcodeScannerDialogFragment);
        // The scanner reports the same code twice; the code scores once and `mScans` counts a
        // single `Barcode`.
        Login.showCamera("PLENARY");
        Login.showCamera("PLENARY");
        waitShows(mActivity.findViewById(R.id.crouton_place), "+20 points: Attend the opening plenary");
        assertEquals(1, mScans);
        // After the scan the scanner dialog is gone.
        assertNull(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getFragmentManager().findFragmentByTag("dialog"));
        // 50 from the typed code plus 20 from the scan gives 70.
        waitShows(view, "70");

        // offline: the alert (the code is sent all the same)
        ConnectivityManager cm = (ConnectivityManager) AppRunner.context().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline, and the offline alert is expected.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(view, "X", "You are offline: the code can't be sent now.");
    }
}
