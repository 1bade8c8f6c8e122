package com.selbero.azimov.view;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;

/**
 * A tag shown as a small label, for a layout of tags on the screen of the nav.
 */
public class TagView extends TextView {

    public TagView(Tag tag, Nav nav, ViewGroup parent) {
        super(parent.getContext());
        setText(tag.getName());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Theme.getColor(getContext(), R.color.tag_textColor));
        setBackgroundResource(R.drawable.tag_bg);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    /** Shows the chip as removable: a cross after the name (the click removes it). */
    public void enableDelete() {
        setText(getText() + "  \u2715");
    }
}
