/*
 * Lays out one MatchGroup as a horizontal LinearLayout of exactly MatchGroup.MAX equal-width
 * cells. Each cell up to group.size() gets a view from MatchViewFactory, and the rest are empty
 * Views, so rows with fewer matches keep the same column widths.
 */
package com.selbero.azimov.factories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.pojo.MatchGroup;
import com.selbero.azimov.view.MatchView;

/**
 * Makes the row of a MatchGroup: its match views side by side, each taking the listeners.
 */
public class MatchRowFactory {

    private final MatchViewFactory mViewFactory;

    public MatchRowFactory(MatchViewFactory viewFactory) {
        mViewFactory = viewFactory;
    }

    public View createRow(MatchGroup group, ViewGroup parent, View.OnLongClickListener onLongClickListener,
                          View.OnClickListener onClickListener) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The cell count is always MAX. For example, if MAX were 3 and the group held 2 matches,
        // cell 2 would be a plain View.
        for (int i = 0; i < MatchGroup.MAX; i++) {
            View view = i < group.size() ? mViewFactory.createView(group.get(i)) : new View(parent.getContext());
            // Only real match views take the listeners, so the blank filler cells react to no
            // clicks.
            if (view instanceof MatchView) {
                view.setOnLongClickListener(onLongClickListener);
                view.setOnClickListener(onClickListener);
            }
            // Width 0 with weight 1 shares the row's width evenly among all cells, blank ones
            // included.
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
