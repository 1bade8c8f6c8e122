package com.selbero.azimov.util;

import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Small helpers for the rows of details pages.
 */
public class DetailsUtil {

    private DetailsUtil() {
    }

    /** Gives a details row title the theme's title colour (details_title_textColor). */
    public static void setTitleColor(TextView textView) {
        if (textView == null) {
            return;
        }
        Integer color = Theme.GetColor.with(textView.getContext()).res(R.color.details_title_textColor).getColor();
        if (color != null) {
            textView.setTextColor(color);
        }
    }
}
