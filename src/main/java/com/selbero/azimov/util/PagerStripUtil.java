/*
 * Looks up three theme colours (background, text and indicator) for the strip's own context under
 * the given prefix, and applies each one on its own, so a single missing colour doesn't stop the
 * others from being set.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Gives a tab strip the theme's colours; the prefix ("details_") picks a screen's own values.
 */
public class PagerStripUtil {

    private PagerStripUtil() {
    }

    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip, String prefix) {
        Integer background = Theme.GetColor.with(strip.getContext()).prefix(prefix).res(R.color.sliding_tab_bg).getColor();
        // With no colour found, the strip keeps its current background; the text and indicator
        // checks below work the same way.
        if (background != null) {
            strip.setBackgroundColor(background);
        }
        Integer text = Theme.GetColor.with(strip.getContext()).prefix(prefix).res(R.color.sliding_tab_textColor).getColor();
        if (text != null) {
            strip.setTextColor(text);
        }
        Integer indicator = Theme.GetColor.with(strip.getContext()).prefix(prefix).res(R.color.sliding_tab_indicatorColor).getColor();
        if (indicator != null) {
            strip.setIndicatorColor(indicator);
        }
    }
}
