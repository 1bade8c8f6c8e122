package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * The bar of actions at the bottom of a screen; hidden until the screen shows it.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    // ---- the bar's style, items by tag

    /** Gives the bar the theme's colour (bottom_bar_bgColor). */
    public void style() {
        setBackgroundColor(Theme.getColor(getContext(), R.color.bottom_bar_bgColor));
    }

    /** Removes the items tagged with this tag. */
    public void removeView(Object tag) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(getChildAt(i).getTag())) {
                removeViewAt(i);
            }
        }
    }

    public void removeItemViews() {
        removeAllViews();
    }
}
