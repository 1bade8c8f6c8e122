/*
 * Hands a caller-supplied list of resolved activities to a list view. getView either reuses the
 * given row or inflates row_1line, then fills in that position's label and icon through the
 * PackageManager.
 */
package com.selbero.azimov.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.List;

/**
 * Rows of apps (ResolveInfo items, as getItem gives them): the app's icon and label.
 */
public class ApplicationAdapter extends BaseAdapter {

    private final List<ResolveInfo> mApps;
    private final PackageManager mPackageManager;

    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView always read its
     * current contents.
     */
    public ApplicationAdapter(List<ResolveInfo> apps, PackageManager packageManager) {
        mApps = apps;
        mPackageManager = packageManager;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id belongs to a slot rather than an app and moves if the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the title and thumbnail views, so only a missing row is
        // inflated; both views are set again below for every position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_1line, parent, false);
        // The label and icon are loaded from the package manager on every bind.
        ResolveInfo app = mApps.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(app.loadLabel(mPackageManager));
        ((ImageView) view.findViewById(R.id.thumbnail)).setImageDrawable(app.loadIcon(mPackageManager));
        return view;
    }
}
