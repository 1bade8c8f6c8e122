/*
 * Drives the dual-panel host through its navigation. Each test starts the app, with or without a
 * deep link, posts Nav or Event objects through ReplaceInfoUtil, then reads which fragment sits in
 * the master or slave container. The tests cover routing, the refusal of paths with no route, and
 * the order of back presses: screen observers first, then the home screen, then finishing. They
 * also check how MASTER and SLAVE placements lay out on a wide layout compared with a single pane.
 * TestScreen is the routed screen in most cases, and its placement follows the nav's placement
 * query parameter.
 */
package com.selbero.azimov;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pritelor.core.fragment.sample.LceSampleFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /**
     * Set by start; pane reads from it, so start has to run before any pane lookup.
     */
    private DualPanelActivity mActivity;

    /**
     * Returns the fragment now held by the container with this id in the started activity, looked
     * up through AppRunner.
     */
    private Fragment pane(int id) throws Exception {
        return AppRunner.fragmentIn(mActivity, id);
    }

    private void start(String deepLink) throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(deepLink).get();
        // The route is registered after the activity exists; every test here posts /test only
        // after calling start.
        Nav.route("/test", TestScreen.class);
    }

    @Test
    public void opensTheScreenOfADeepLinkOrAPost() throws Exception {
        start("aan://lce_sample");
        Fragment screen = pane(R.id.dual_panel_master);
        assertTrue(screen instanceof LceSampleFragment);
        // The deep link's scheme is gone: the screen's navigation argument is only the path.
        assertEquals(Uri.parse("/lce_sample"), screen.getArguments().getParcelable("navigation"));
        assertEquals("master", screen.getArguments().getString("side"));
        assertEquals("Sample", mActivity.getSupportActionBar().getTitle().toString());

        // a path with no route is refused: the screen stays
        ReplaceInfoUtil.post(new Nav("/nowhere"));
        // assertSame rather than a type check: the same instance must remain, so the unrouted post
        // neither replaced nor recreated it.
        assertSame(screen, pane(R.id.dual_panel_master));

        // an object opens its page with its type and serial
        Nav.route("/details", TestScreen.class);
        // The posted object reaches the opened screen through its nav, so serial 1 comes back
        // through obj(), and the title is the event's.
        ReplaceInfoUtil.post(new Event(1));
        TestScreen details = (TestScreen) pane(R.id.dual_panel_master);
        assertEquals(1, details.getNav().obj().serial());
        assertEquals("Opening Plenary", mActivity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backGoesToTheScreenFirst() throws Exception {
        start(null);
        ReplaceInfoUtil.post(new Nav("/test"));
        TestScreen screen = (TestScreen) pane(R.id.dual_panel_master);
        // A one-element array lets the anonymous observer count calls, because captured locals
        // must be effectively final.
        final int[] asked = {0};
        LifeCycleObserver observer = new LifeCycleObserver() {
            public void onCreate(Bundle state) { }
            public void onStart() { }
            public void onResume() { }
            public void onPause() { }
            public void onSave(Bundle state) { }
            public void onRestore(Bundle state) { }
            public void onStop() { }
            public void onDestroy() { }
            public boolean onBackPress() {
                // Returns true only on the first call (count 1), consuming that press; from the
                // second call on it returns false and lets the host act.
                return ++asked[0] == 1;
            }
        };
        screen.addLifeCycleObserver(observer);

        // First press: the observer consumes it, so the same screen stays.
        mActivity.onBackPressed();
        assertSame(screen, pane(R.id.dual_panel_master));
        // Second press: the observer is asked again (count 2) and declines, so the host falls back
        // to its Home_F screen without finishing.
        mActivity.onBackPressed();
        assertEquals(2, asked[0]);
        assertTrue(pane(R.id.dual_panel_master) instanceof DualPanelActivity.Home_F);
        assertFalse(mActivity.isFinishing());
        // Only the third press, with nothing left to go back to, finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    /** Opens a MASTER screen, then a SLAVE one; gives the master. */
    private Fragment openMasterThenSlave() throws Exception {
        start(null);
        // The placement is read from this query string by TestScreen.getFragmentPlacement.
        ReplaceInfoUtil.post(new Nav("/test?placement=MASTER"));
        Fragment master = pane(R.id.dual_panel_master);
        ReplaceInfoUtil.post(new Nav("/test?placement=SLAVE"));
        return master;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void masterAndSlaveStandSideBySideOnADualPane() throws Exception {
        // Under the sw600dp qualifier the slave gets its own container beside the master.
        Fragment master = openMasterThenSlave();
        Fragment slave = pane(R.id.dual_panel_slave);
        assertSame(master, pane(R.id.dual_panel_master));
        assertEquals("slave", slave.getArguments().getString("side"));
        assertTrue(slave.getView().isShown() && master.getView().isShown());

        // Back removes only the slave; the master keeps showing.
        mActivity.onBackPressed();
        assertNull(pane(R.id.dual_panel_slave));
        assertTrue(master.getView().isShown());
    }

    @Test
    public void slaveGoesAboveTheMasterOnASinglePane() throws Exception {
        Fragment master = openMasterThenSlave();
        // On a narrow layout the slave takes the master container and is tagged side "master", and
        // the earlier master is removed from the manager, not just hidden.
        Fragment slave = pane(R.id.dual_panel_master);
        assertEquals("master", slave.getArguments().getString("side"));
        assertNull(pane(R.id.dual_panel_slave));
        assertFalse(master.isAdded());

        mActivity.onBackPressed();
        // Back pops the slave and brings back the same master instance.
        assertSame(master, pane(R.id.dual_panel_master));
    }
}
