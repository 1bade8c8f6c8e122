package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the item views (and the dividers between them) of a list that ShowAllLayout folds.
 */
public interface ShowMoreViewCreator {

    View createView(int index, ViewGroup parent);

    View createDivider();
}
