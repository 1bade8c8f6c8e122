package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.pojo.TagImpl;

/**
 * The tags to pick from (rows _id, serial, name): one line per tag, the row tagged with its
 * serial; getItem gives the row's Tag.
 */
public class TagCursorAdapter extends CursorAdapter {

    public TagCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public Object getItem(int position) {
        Cursor c = (Cursor) super.getItem(position);
        return new TagImpl(c.getString(c.getColumnIndexOrThrow("serial")), c.getString(c.getColumnIndexOrThrow("name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        view.setTag(cursor.getLong(cursor.getColumnIndexOrThrow("serial")));
    }
}
