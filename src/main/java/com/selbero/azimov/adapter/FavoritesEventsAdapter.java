package com.selbero.azimov.adapter;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Event rows of the user's favorites list (Product.getFavoritesEventsAdapter). The list spans
 * the whole event, so each row shows its date with the time.
 */
public class FavoritesEventsAdapter extends EventAdapter {

    public FavoritesEventsAdapter(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener,
                                  String GAPageUri) {
        super(activity, c, itemClickListener, GAPageUri);
        mUseDateTimeFormat = true;
    }
}
