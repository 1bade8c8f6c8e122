/*
 * Adapter of at most one disabled text row, shown from the start. show and hide switch the count
 * between one and zero and notify the list so it redraws.
 */
package com.selbero.azimov.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.azimov.util.Util;

/**
 * One row with a text, for a list that has nothing to show; show() and hide() add and take
 * away the row.
 */
public class EmptyViewAdapter extends BaseAdapter {

    private final String mText;
    private boolean mShown = true;

    public EmptyViewAdapter(String text) {
        mText = text;
    }

    public void show() {
        mShown = true;
        notifyDataSetChanged();
    }

    public void hide() {
        mShown = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Hidden gives a count of zero, so the list never asks for the row's view.
        return mShown ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return mText;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The message row can't be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be this adapter's own TextView. A new one gets 16 dp padding
        // on each side and centered text once, while the text is set on every call.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            int padding = Util.dpToPixel(16);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
        }
        view.setText(mText);
        return view;
    }
}
