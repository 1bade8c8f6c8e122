/*
 * Checks that EmptyView shows just the view of its current state and hides the others. The cases
 * are the loading view it builds itself, the view added last for the default state, and no view at
 * all for the error state.
 */
package com.selbero.azimov.view.emptyview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    @Test
    public void showsOnlyTheViewOfTheCurrentState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyView emptyView = new EmptyView(activity);
        activity.setContentView(emptyView);
        View progress = emptyView.getStateView(EmptyView.STATE_LOADING);
        // The loading view exists before any state is set, and it starts hidden.
        assertNotNull(progress);
        assertEquals(View.GONE, progress.getVisibility());

        TextView empty = new TextView(activity);
        emptyView.addView(empty);
        TextView replacement = new TextView(activity);
        emptyView.addView(replacement);
        assertEquals(2, emptyView.getChildCount());

        emptyView.setState(EmptyView.STATE_LOADING);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, replacement.getVisibility());

        // The default state shows the view added last, not the loading one.
        emptyView.setState(EmptyView.STATE_DEFAULT);
        assertEquals(View.VISIBLE, replacement.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // No view is registered for the error state: every child is hidden.
        emptyView.setState(EmptyView.STATE_ERROR);
        assertEquals(View.GONE, replacement.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
