/*
 * Drives dialogs and the camera permission flow in the started app. An alert's button click
 * reaches this test over the Otto bus with its action. Camera requests take three paths: a direct
 * system request, the rationale bar in the screen's pane after a denial, and the permission dialog
 * for a screen without a view. Each path must end with the grant recorded in the requesting
 * screen's results.
 */
package com.selbero.azimov;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.PermissionDialogFragment;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.AlertClicked;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.DangerousPermissionRequestView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Filled by onAlertClicked when the bus delivers a click.
     */
    private AlertClicked mClicked;
    private DualPanelActivity mActivity;

    @Subscribe
    public void onAlertClicked(AlertClicked clicked) {
        mClicked = clicked;
    }

    private void idle() {
        // Pending transactions run first, so shown dialogs and routed screens exist; then the main
        // looper runs what they posted.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertsPostTheirClicksAndPermissionAnswersReachTheScreen() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Registered so that onAlertClicked receives AlertClicked events.
        BusProvider.register(this);

        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setArguments(new AlertDialogFragment.ArgsBuilder().setTitle("Delete?").setMessage("Sure?")
                .setPositiveText("Yes").setNegativeText("No").setId(DialogController.Action.NO_ACTION).build());
        alert.show(fm, null);
        // The dialog exists only after its transaction and the looper have run.
        idle();
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AlertClicked.Type.NEGATIVE, mClicked.getType());
        assertEquals(DialogController.Action.NO_ACTION, mClicked.getAction());

        // first request: the system asks at once
        Nav.route("/test", TestScreen.class);
        // Posting the nav opens TestScreen in the master pane once the looper idles.
        ReplaceInfoUtil.post(new Nav("/test"));
        idle();
        TestScreen screen = (TestScreen) fm.findFragmentById(R.id.dual_panel_master);
        DangerousPermissionHelper helper = new DangerousPermissionHelper(CAMERA);
        helper.requestPermission("Scan badges", screen, DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
        // AppRunner.grant also checks that the last request asked for CAMERA alone.
        AppRunner.grant(mActivity, CAMERA);
        assertTrue(helper.isPermissionRequestGranted(screen.mGrantResults));

        // after a denial: the rationale bar at the bottom of the screen's pane, whose button asks
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Cleared so that the next check sees only the new answer.
        screen.mGrantResults = null;
        // With the rationale flag set, this request shows the bar instead of asking the system at
        // once.
        helper.requestPermission("Scan badges", screen, DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
        ViewGroup pane = (ViewGroup) mActivity.findViewById(R.id.dual_panel_master);
        // The bar is added as the pane's last child.
        DangerousPermissionRequestView bar = (DangerousPermissionRequestView) pane.getChildAt(pane.getChildCount() - 1);
        // The bar's allow button makes the system request that the grant then answers.
        bar.findViewById(R.id.permission_allow).performClick();
        AppRunner.grant(mActivity, CAMERA);
        assertTrue(helper.isPermissionRequestGranted(screen.mGrantResults));

        // a screen without a place for the bar gets the permission dialog
        TestScreen headless = new TestScreen();
        // Added with no container, so the screen has no view; commitNow attaches it at once.
        fm.beginTransaction().add(headless, "headless").commitNow();
        helper.requestPermission("Scan badges", headless, DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
        idle();
        // The fragment list is scanned and the last PermissionDialogFragment is kept.
        DialogFragment dialog = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PermissionDialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's request reaches the activity only after the looper runs.
        idle();
        AppRunner.grant(mActivity, CAMERA);
        assertTrue(helper.isPermissionRequestGranted(headless.mGrantResults));
    }
}
