package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

/**
 * Base of the lists' cursor adapters: a row of the subclass's layout per cursor row, tagged with
 * the row's "_id" (a Long) and sending its clicks to the listener. Cursors swapped in get
 * alphabetic sections (the fast scroll index) over the column the subclass names.
 */
public abstract class RowAdapter extends CursorAdapter implements SectionIndexer {

    private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    protected final View.OnClickListener mOnClickListener;

    private AlphabetIndexer mIndexer;

    public RowAdapter(Context context, Cursor c, View.OnClickListener onClickListener) {
        super(context, c, 0);
        mOnClickListener = onClickListener;
    }

    protected abstract int getLayoutResId(Cursor cursor);

    /** The column whose first letters make the sections, or -1 for none. */
    protected int getSectionColumn(Cursor cursor) {
        return -1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutResId(cursor), parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setViewTag(view, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    /** Tags the row and makes it send its clicks to the listener. */
    protected void setViewTag(View view, Object tag) {
        view.setTag(tag);
        view.setOnClickListener(mOnClickListener);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        int column = newCursor == null ? -1 : getSectionColumn(newCursor);
        mIndexer = column < 0 ? null : new AlphabetIndexer(newCursor, column, ALPHABET);
        return super.swapCursor(newCursor);
    }

    @Override
    public Object[] getSections() {
        return mIndexer == null ? new Object[0] : mIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer == null ? 0 : mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer == null ? 0 : mIndexer.getSectionForPosition(position);
    }
}
