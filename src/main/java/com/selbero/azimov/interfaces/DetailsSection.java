package com.selbero.azimov.interfaces;

import android.view.View;

import com.selbero.azimov.model.DetailsDisplay;

import org.json.JSONObject;

/**
 * One block of a details page (header, description, sessions...), made from a row of the
 * content database's details_display table.
 */
public interface DetailsSection {

    /** The section's view; called on the main thread. */
    View createView();

    /** The style options of the section's row (never null). */
    JSONObject getStyleOptions();

    /** The row the section was made from: its tab, title and style. */
    DetailsDisplay getDisplay();
}
