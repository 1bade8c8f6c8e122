/*
 * Opens the sample screen by its deep link and follows its EmptyView from loading, through the
 * error, to the loaded event, forcing the error by interrupting the background load.
 */
package com.pritelor.core.fragment.sample;

import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LceSampleFragmentTest {

    @Test
    public void goesThroughLoadingErrorAndContent() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start("aan://lce_sample").get();
        final EmptyView view = (EmptyView) AppRunner.fragmentIn(activity, R.id.dual_panel_master).getView();
        assertEquals(EmptyView.STATE_LOADING, view.getState());

        // the presenter's load is cut short: the error shows, then the event it loaded
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // An interrupted sleep throws InterruptedException, whose message becomes the error
            // text.
            if (thread.getName().startsWith("AsyncTask")) {
                thread.interrupt();
            }
        }
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // State 4's view holds the loaded event's name.
                return view.getState() == 4;
            }
        });
        // The error view shows the exception's message as it is.
        assertEquals("sleep interrupted", ((TextView) view.getStateView(EmptyView.STATE_ERROR)).getText().toString());
        assertEquals("Opening Plenary", ((TextView) view.getStateView(4)).getText().toString());
    }
}
