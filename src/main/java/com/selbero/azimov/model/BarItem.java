/*
 * Builds one button of a screen's bottom bar. The builder collects a label, an icon, a click
 * action, a tag and the target bar, and build() creates the Button from the bar's context and
 * appends it. addToBar must come before build(), or no button is made. The returned BarItem holds
 * nothing.
 */
package com.selbero.azimov.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbero.azimov.view.BottomBarView;

/**
 * An item of a screen's bottom bar: a button with a label and an optional icon. BarItemBuilder
 * takes its click, tag and bar; build() adds the button to the bar.
 */
public class BarItem {

    private BarItem() {
    }

    public static class BarItemBuilder {
        private final CharSequence mLabel;
        private final Drawable mIcon;
        private View.OnClickListener mListener;
        private Object mTag;
        private BottomBarView mBar;

        public BarItemBuilder(CharSequence label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
        }

        public BarItemBuilder onClickListener(View.OnClickListener onClickListener) {
            mListener = onClickListener;
            return this;
        }

        /**
         * Wraps the Runnable in a click listener. Both onClickListener overloads write mListener,
         * so the last call wins.
         */
        public BarItemBuilder onClickListener(final Runnable action) {
            mListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            };
            return this;
        }

        public BarItemBuilder addTag(Object tag) {
            mTag = tag;
            return this;
        }

        public BarItemBuilder addToBar(BottomBarView bar) {
            mBar = bar;
            return this;
        }

        public BarItem build() {
            // Without a bar there is no context to create the Button, so nothing is added.
            if (mBar == null) {
                return new BarItem();
            }
            Button button = new Button(mBar.getContext());
            button.setText(mLabel);
            // The icon is the top drawable, above the label. A null icon leaves a text-only
            // button.
            button.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
            button.setTag(mTag);
            button.setOnClickListener(mListener);
            // Width 0 with weight 1 gives the button an equal share of the free width alongside
            // other weight-1 children.
            mBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return new BarItem();
        }
    }
}
