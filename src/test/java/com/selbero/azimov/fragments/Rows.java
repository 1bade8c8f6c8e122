package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows of a list screen: the "name" of each cursor row, and the views of rows. */
final class Rows {

    private Rows() {
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Cursor) {
                Cursor row = (Cursor) adapter.getItem(i);
                names.add(name(row));
            }
        }
        return names;
    }

    /** The row's first column "name" (an event's, not its venue's). */
    private static String name(Cursor row) {
        return row.getString(Arrays.asList(row.getColumnNames()).indexOf("name"));
    }

    /** The view of the row (or header) at the position, as the list would show it. */
    static View view(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The view of the row of that name. */
    static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Cursor && name.equals(name((Cursor) item))) {
                return view(list, i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
