package com.selbero.azimov.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.view.BottomBarView;

/**
 * A button of a BottomBarView, made by BarItemBuilder: its label (and icon above it), what a tap
 * does, and the bar it joins.
 */
public class BarItem {

    private BarItem() {
    }

    public static class BarItemBuilder {

        private final CharSequence mLabel;
        private final Drawable mIcon;
        private View.OnClickListener mOnClickListener;
        private BottomBarView mBar;

        public BarItemBuilder(CharSequence label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
        }

        public BarItemBuilder onClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public BarItemBuilder addToBar(BottomBarView bar) {
            mBar = bar;
            return this;
        }

        /** Adds the button to the bar, in an equal share of its width. */
        public BarItem build() {
            Button button = new Button(mBar.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setText(mLabel);
            button.setTextColor(Theme.GetColor.with(mBar.getContext()).res(R.color.actionbar_textColor).getColor());
            button.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
            button.setOnClickListener(mOnClickListener);
            mBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return new BarItem();
        }
    }
}
