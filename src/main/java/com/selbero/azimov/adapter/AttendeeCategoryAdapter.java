/*
 * Binds each category row through AttendeeAdapter's shared row binder, showing only the name.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;

/**
 * Rows of the attendee categories (AttendeeCategory.getCategoriesCursorLoader): their names.
 */
public class AttendeeCategoryAdapter extends RowAdapter {

    /**
     * Starts with no cursor, so the list is empty until one is swapped in.
     */
    public AttendeeCategoryAdapter(FragmentActivity activity, View.OnClickListener onClickListener) {
        super(activity, null, onClickListener);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Passing a null subtitle and false for the picture makes bindRow hide both views, which a
        // row recycled from the attendee list may still show.
        AttendeeAdapter.bindRow(view, cursor.getString(cursor.getColumnIndexOrThrow("name")), null, false, null);
    }
}
