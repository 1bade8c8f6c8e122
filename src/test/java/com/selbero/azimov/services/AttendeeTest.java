/*
 * Follows one run through the attendee screens: the profile header and login placeholder before
 * sign-in, then after signing in and importing a photo, opting out and back in, logging out and
 * signing in as a second user, and linking a badge by scan and by typed code. Calls that finish
 * later report through onFinish. result() waits for that report, clears the flag and returns the
 * success value. screen() fetches the master panel's fragment through AppRunner.fragmentIn on each
 * call, so it reads whichever screen a navigation has just put there.
 */
package com.selbero.azimov.services;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BadgeScanner_Fragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttendeeTest implements OnFinishListener {

    private DualPanelActivity mActivity;
    private AttendeeApi mApi;
    /**
     * Written by the callback and read by the waiting test thread, hence volatile; boxed so a null
     * result can be told from false.
     */
    private volatile Boolean mResult;
    private volatile boolean mFinished;

    @Override
    public void onFinish(Boolean success) {
        mResult = success;
        mFinished = true;
    }

    /** What the last call reported, once it did. */
    private Boolean result() throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mFinished;
            }
        });
        // Cleared so the next call waits for a fresh report instead of returning at once with this
        // one.
        mFinished = false;
        return mResult;
    }

    private View screen() throws Exception {
        return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView();
    }

    /** The text of the screen's view, null when it is hidden. */
    private String text(int id) throws Exception {
        TextView view = (TextView) screen().findViewById(id);
        // A hidden view yields null, which lets the asserts below check that a button is gone.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Opens the screen of the path. */
    private void open(String path) throws Exception {
        ReplaceInfoUtil.post(new Nav(path));
        // Fetching the screen runs the pending navigation before the caller reads its views.
        screen();
    }

    @Test
    public void theHeaderThePlaceholderAndTheBadgeFollowTheUser() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start("aan://my_profile").get();
        mApi = AttendeeApi.getInstance();
        assertEquals(mActivity.getString(R.string.login_to_your_account), text(R.id.title));
        assertEquals("Log in", text(R.id.my_profile_btn));
        open("/login_placeholder");
        assertEquals("Log in to see the attendees", text(R.id.empty_title));
        assertEquals("Log in", text(R.id.btn_utility));

        Login.login(mActivity, "dana", "keynote");
        File picture = new File(mActivity.getCacheDir(), "me.png");
        // A blank 24 by 24 RGB image, saved as PNG in the cache folder, serves as the photo to
        // import.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", picture);
        mApi.importPhoto(mActivity, picture.getPath(), this);
        assertTrue(result());
        open("/my_profile");
        // Both images must hold bitmaps and the loading indicator must be gone before the header
        // texts are read.
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() throws Exception {
                return ((ImageView) screen().findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable
                        && ((ImageView) screen().findViewById(R.id.background)).getDrawable() instanceof BitmapDrawable
                        && screen().findViewById(R.id.pb_loading).getVisibility() == View.GONE;
            }
        });
        assertEquals("Dana Whitfield", text(R.id.title));
        assertEquals("View my profile", text(R.id.subtitle));
        assertNull(text(R.id.my_profile_btn));

        // opted out: the placeholder's button opts in, then it shows the new state
        mApi.optOutAttendeeList(mActivity, this);
        assertTrue(result() && mApi.hasAttendeeListOptOut());
        open("/login_placeholder");
        assertEquals("You are not in the attendee list", text(R.id.empty_title));
        final EmptyView empty = (EmptyView) screen().findViewById(R.id.ev_empty);
        // The button puts the empty view into its loading state, and its return to the default
        // state marks the end of the opt-in request.
        screen().findViewById(R.id.btn_utility).performClick();
        assertEquals(EmptyView.STATE_LOADING, empty.getState());
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return empty.getState() == EmptyView.STATE_DEFAULT;
            }
        });
        assertFalse(mApi.hasAttendeeListOptOut());
        assertEquals("The attendees can't be shown now.", text(R.id.empty_title));

        mApi.logout(mActivity);
        // After logout there is no login, no local attendee database and nothing attached.
        assertFalse(mApi.isLoggedIn() || mApi.isDBPresent(mActivity) || mApi.isDBAttached());
        assertNull(mApi.getProfile().getFullName());
        Login.login(mActivity, "ravi", "posters");
        open("/login_placeholder");
        // The second user signs in but gets a different placeholder text than the first.
        assertEquals("No access", text(R.id.empty_title));

        // the badge: a scanned code the server doesn't know, then a typed one
        open("/my_profile");
        assertEquals("Link my badge", text(R.id.my_profile_btn));
        screen().findViewById(R.id.my_profile_btn).performClick();
        assertTrue(AppRunner.fragmentIn(mActivity, R.id.dual_panel_master) instanceof BadgeScanner_Fragment);
        Login.showCamera("X-999");
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return "This badge code is not known.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Starts activation with this test as listener, so the typed code's outcome arrives
        // through result().
        mApi.activateBadge(mActivity, this);
        screen().findViewById(R.id.btn_from_code).performClick();
        // Fetching the screen runs the pending work that shows the code dialog.
        screen();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typed.findViewById(R.id.badge_code)).setText("B-502");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(result());
        // The typed code B-502 links the user to the attendee with serial 2.
        assertEquals(2, mApi.getCurrentAttendee().serial());
        assertFalse(mApi.needsBadgeActivation(mActivity));
        // The attendee database is attached later than the result, so it is polled.
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mApi.isDBAttached();
            }
        });
    }
}
