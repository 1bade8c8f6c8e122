package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the views of a list row found by id, so a recycled row looks each one up only once.
 * Adapters store it in the row's tag.
 */
public class ViewHolder {

    private final View mRoot;
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View root) {
        mRoot = root;
    }

    /** The view with this id inside the row, or null when the row has none. */
    public View getView(int id) {
        // indexOfKey tells a remembered null (no such view) from an id not looked up yet
        int index = mViews.indexOfKey(id);
        if (index >= 0) {
            return mViews.valueAt(index);
        }
        View view = mRoot.findViewById(id);
        mViews.put(id, view);
        return view;
    }
}
