package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Rows of the leads list: the lead's name, and its company (else its e-mail) below. The ids are
 * the leads' ids, stable as the list's multiple choice needs.
 */
public class LeadAdapter extends CursorAdapter {

    public LeadAdapter(Fragment fragment) {
        super(fragment.getActivity(), null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_2lines, parent, false);
        row.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        ((TextView) view.findViewById(R.id.subtitle)).setText(TextUtils.isEmpty(company)
                ? cursor.getString(cursor.getColumnIndexOrThrow("email")) : company);
    }
}
