/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (not served): one list adapter that shows, in
 * order, the rows of the adapters and the single views added to it; the sections of the adapters
 * that have some (SectionIndexer) are its sections, in the same order.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {

    private final List<ListAdapter> mPieces = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addAdapter(new SingleViewAdapter(view));
    }

    /** The piece that holds the row at position, and the row's position in it, or null. */
    private Object[] locate(int position) {
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return new Object[]{piece, position};
            }
            position -= count;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        Object[] at = locate(position);
        return at == null ? null : ((ListAdapter) at[0]).getItem((Integer) at[1]);
    }

    @Override
    public long getItemId(int position) {
        Object[] at = locate(position);
        return at == null ? -1 : ((ListAdapter) at[0]).getItemId((Integer) at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] at = locate(position);
        // A position past the last row throws here, because locate gives null; the library's
        // MergeAdapter returns null from getView instead.
        return ((ListAdapter) at[0]).getView((Integer) at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : offset + type;
            }
            position -= count;
            offset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object[] at = locate(position);
        return at != null && ((ListAdapter) at[0]).isEnabled((Integer) at[1]);
    }

    @Override
    public Object[] getSections() {
        List<Object> sections = new ArrayList<>();
        for (ListAdapter piece : mPieces) {
            if (piece instanceof SectionIndexer) {
                Collections.addAll(sections, ((SectionIndexer) piece).getSections());
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        int offset = 0;
        for (ListAdapter piece : mPieces) {
            if (piece instanceof SectionIndexer) {
                SectionIndexer indexer = (SectionIndexer) piece;
                int count = indexer.getSections().length;
                if (section < count) {
                    return offset + indexer.getPositionForSection(section);
                }
                section -= count;
            }
            offset += piece.getCount();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int sections = 0;
        for (ListAdapter piece : mPieces) {
            SectionIndexer indexer = (piece instanceof SectionIndexer) ? (SectionIndexer) piece : null;
            if (position < piece.getCount()) {
                return sections + (indexer == null ? 0 : indexer.getSectionForPosition(position));
            }
            position -= piece.getCount();
            sections += (indexer == null) ? 0 : indexer.getSections().length;
        }
        return 0;
    }

    /** One view, shown as one row that can't be clicked. */
    private static class SingleViewAdapter extends BaseAdapter {
        private final View mView;

        SingleViewAdapter(View view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return mView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
