/*
 * Robolectric tests that drive the login dialog opened by AttendeeApi.login through the static
 * helpers of Login, and check what each way out of it reports. Each test starts the app on the
 * my-profile deep link. The tests then either count OnAttendeeLogin events on the Otto bus or pass
 * a Login subclass as a recorder. They poll with AppRunner.waitFor for outcomes that arrive after
 * the triggering call. The @After method undoes every "settings." system property set here and
 * drops the AttendeeApi singleton, so no setting or API class carries over into the next test.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AttendeeScanCodeDialog_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept besides the activity so a test can pause and resume the activity's lifecycle.
     */
    private ActivityController<Activity> mApp;
    private DualPanelActivity mActivity;
    /**
     * Counts login events only while this instance is registered on the bus; just the first test
     * registers, and JUnit makes a new instance for each test, so the count starts at zero.
     */
    private int mLogins;

    /**
     * Otto delivers each posted OnAttendeeLogin here once BusProvider.register(this) has run.
     */
    @Subscribe
    public void onLogin(AttendeeApi.OnAttendeeLogin event) {
        mLogins++;
    }

    @Before
    public void start() throws Exception {
        mApp = AppRunner.start("aan://my_profile");
        // The cast holds only if the deep link starts a DualPanelActivity; the login helpers below
        // need it as the host activity.
        mActivity = (DualPanelActivity) mApp.get();
    }

    @After
    public void settingsBack() {
        // System properties live for the whole JVM, so this list must name every settings key the
        // tests set; a key left out would change the behaviour of later tests.
        for (String key : new String[]{"AUTH_password_recovery_url", "CONFIG_support_email_address",
                "CONFIG_enable_login_scanner", "CONFIG_login_scanner_scan_password", "CONFIG_class_attendee_sync_api"}) {
            System.clearProperty("settings." + key);
        }
        // Without this, an API class chosen by use() in one test would still be the instance
        // returned in the next.
        AttendeeApi.clearInstance();
    }

    /** The dialog of a login started now, reporting to the recorder. */
    private Dialog dialog(Login recorder) throws Exception {
        // The recorder may be null, as in the settings test, where only the dialog's views matter.
        AttendeeApi.getInstance().login(mActivity, recorder);
        return Login.loginFragment(mActivity).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Comparing from the expected side means a missing toast (null) simply keeps the wait going.
     */
    private void waitForToast(final String text) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theProfileHeadersLoginButtonLogsIn() throws Exception {
        BusProvider.register(this);
        AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView().findViewById(R.id.my_profile_btn).performClick();
        // A user name made of one space and an empty password both get a field error, so
        // whitespace alone does not count as a name.
        Dialog dialog = Login.type(mActivity, " ", "");
        assertNotNull(((TextView) dialog.findViewById(R.id.username)).getError());
        assertNotNull(((TextView) dialog.findViewById(R.id.password)).getError());

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees the device as offline; the saved info is put back
        // after the toast so later tries go online.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login.type(mActivity, "dana", "keynote");
        waitForToast(mActivity.getString(R.string.internet_connection_required));
        shadowOf(cm).setActiveNetworkInfo(network);

        Login.type(mActivity, "dana", "wrong");
        waitForToast("Wrong user name or password.");
        assertTrue(dialog.isShowing());
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        Login.type(mActivity, "dana", "keynote");
        // Waiting for exactly one event also shows that the offline and wrong-password tries
        // posted no login.
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mLogins == 1;
            }
        });
        assertFalse(dialog.isShowing());
        assertEquals(1, AttendeeApi.getInstance().getCurrentAttendee().serial());
        assertEquals("Dana Whitfield", AttendeeApi.getInstance().getProfile().getFullName());

        // dismissed: a cancel; stored credentials: no dialog
        AttendeeApi.getInstance().logout(mActivity);
        Login cancelled = new Login();
        dialog(cancelled).dismiss();
        Login.loginFragment(mActivity); // the dismissal is reported from the main looper
        assertEquals("cancel", cancelled.mResult);
        Sync.getExtPreferences().put("external_username", "ravi");
        Sync.getExtPreferences().put("external_password", "posters");
        // Null credentials mean nothing is typed, so "activated" here can only come from the
        // preferences stored just above.
        assertEquals("activated", Login.login(mActivity, null, null));
        assertEquals("Ravi Menon", AttendeeApi.getInstance().getProfile().getFullName());
    }

    /** Scans the code from the login dialog's scan button; the login dialog comes back. */
    private Dialog scan(String code, Login recorder) throws Exception {
        dialog(recorder).findViewById(R.id.scan).performClick();
        assertTrue(Login.loginFragment(mActivity) instanceof AttendeeScanCodeDialog_F);
        Login.showCamera(code);
        return Login.loginFragment(mActivity).getDialog();
    }

    @Test
    public void accountHelpAndTheCodeScannerFollowTheSettings() throws Exception {
        // With no help setting the view is GONE. Login.close between steps makes each dialog()
        // call build a fresh dialog that reads the settings again.
        assertEquals(View.GONE, dialog(null).findViewById(R.id.account_help).getVisibility());
        Login.close(mActivity);

        // one action runs at once, several open a chooser
        System.setProperty("settings.AUTH_password_recovery_url", "https://help.example/%s/password");
        // The %s in the recovery URL is filled with the event pid, so the opened view intent
        // carries "aan2017" in its place.
        dialog(null).findViewById(R.id.account_help).performClick();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.example/aan2017/password", opened.getDataString());
        Login.close(mActivity);
        System.setProperty("settings.CONFIG_support_email_address", "help@example.org");
        dialog(null).findViewById(R.id.account_help).performClick();
        // With both a recovery URL and a support address there are two actions, so the click shows
        // a list of 2 entries instead of starting an activity.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        Login.close(mActivity);

        // a scanned code fills the user name, or the password
        System.setProperty("settings.CONFIG_enable_login_scanner", "true");
        // With the scanner on and scanning of the password off, the code goes to the user name and
        // the password stays empty.
        Dialog dialog = scan("A-501", null);
        assertEquals("A-501", text(dialog, R.id.username));
        assertEquals("", text(dialog, R.id.password));
        Login.close(mActivity);
        // Turning on password scanning moves the scanned code into the password field.
        System.setProperty("settings.CONFIG_login_scanner_scan_password", "true");
        assertEquals("S3CRET", text(scan("S3CRET", null), R.id.password));
    }

    @Test
    public void eachEndOfTheLoginDialogIsReportedOnce() throws Exception {
        final List<String> results = new ArrayList<>();
        // Records each callback in order, so a duplicate or missing report shows up as a different
        // list.
        Login recorder = new Login() {
            @Override
            public void onAttendeeActivated(boolean profileJustCreated) {
                results.add("activated");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
        // a failed try, then the dialog cancelled
        Dialog dialog = dialog(recorder);
        Login.type(mActivity, "dana", "wrong");
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty();
            }
        });
        dialog.cancel();
        Login.loginFragment(mActivity); // the dismissal is reported from the main looper
        // The failed try leaves the dialog open. The cancel must then add exactly one "cancel",
        // and no second "fail".
        assertEquals(Arrays.asList("fail", "cancel"), results);

        // sent by the keyboard: the login's result alone
        results.clear();
        dialog = dialog(recorder);
        ((EditText) dialog.findViewById(R.id.username)).setText("dana");
        ((EditText) dialog.findViewById(R.id.password)).setText("keynote");
        ((EditText) dialog.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_GO);
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty();
            }
        });
        Login.loginFragment(mActivity); // the dismissal is reported from the main looper
        assertEquals(Collections.singletonList("activated"), results);

        // the scanner taking the dialog's place
        AttendeeApi.getInstance().logout(mActivity);
        results.clear();
        System.setProperty("settings.CONFIG_enable_login_scanner", "true");
        assertEquals("A-501", text(scan("A-501", recorder), R.id.username));
        // Swapping the dialog for the scanner and back must not report anything to the recorder.
        assertTrue(results.isEmpty());
        Login.close(mActivity);

        // nothing scanned: what was typed outlasts a trip to the background
        dialog = dialog(null);
        ((EditText) dialog.findViewById(R.id.username)).setText("dana");
        // Pausing and resuming the activity must keep the text typed in the user-name field.
        mApp.pause().resume();
        assertEquals("dana", text(dialog, R.id.username));
    }

    /**
     * Sets the class the singleton is built from, then drops the old instance so getInstance
     * creates one of that class; callers cast the result.
     */
    private static AttendeeApi use(Class<? extends AttendeeApi> type) {
        System.setProperty("settings.CONFIG_class_attendee_sync_api", type.getName());
        AttendeeApi.clearInstance();
        return AttendeeApi.getInstance();
    }

    @Test
    public void identityProvidersAndSocialNetworksSignInOnThePlatform() throws Exception {
        AttendeeApiWithSso sso = (AttendeeApiWithSso) use(AttendeeApiWithSso.class);
        assertEquals("fail", Login.login(mActivity, "dwhitfield", "wrong"));
        Login.close(mActivity); // a failure keeps the dialog
        assertEquals("activated", Login.login(mActivity, "dwhitfield", "single"));
        // A successful single sign-on stores the provider's user id in the external preferences
        // and logs the attendee with id 1 in.
        assertEquals("SSO-1", Sync.getExtPreferences().get("external_user_id", ""));
        assertEquals(1, sso.getCurrentAttendeeId());
        sso.logout(mActivity);
        // An empty pid leaves only the provider's account; finally puts the pid back so the later
        // steps and tests run against the event again.
        Model.setPid("");
        try { // no pid: the provider's account only
            assertEquals("activated", Login.login(mActivity, "dwhitfield", "single"));
            assertTrue(sso.isLoggedInExternal() && !sso.isLoggedIn());
        } finally {
            Model.setPid("aan2017");
        }

        // Facebook: the first call needs a login, which is asked for, then it is made again
        AttendeeApi api = use(AttendeeApiWithFacebook.class);
        assertEquals("activated", Login.login(mActivity, "dana@example.org", "fb"));
        assertEquals(1, api.getCurrentAttendeeId());
        assertEquals("dana@example.org", Sync.getProfile().optString("email"));
        api.logout(mActivity);
        // The next provider class also activates the attendee, but it still asks for badge
        // activation, and the profile gets its headline.
        api = use(AttendeeApiWithLinkedIn.class);
        assertEquals("activated", Login.login(mActivity, "ravi@example.org", "li"));
        assertTrue(api.needsBadgeActivation(mActivity));
        assertEquals("Professor of Neurology", Sync.getProfile().optString("headline"));
    }
}
