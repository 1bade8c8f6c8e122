package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * The bar of actions at the bottom of a screen; BarItem.BarItemBuilder adds its buttons.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void removeItemViews() {
        removeAllViews();
    }

    /** Gives the bar the theme's colour. */
    public void style() {
        setBackgroundColor(Theme.GetColor.with(getContext()).res(R.color.actionbar_bg).getColor());
    }
}
