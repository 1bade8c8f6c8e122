package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

/**
 * The rows of a data extension of an object (content table data_extensions, columns _id and
 * value) on its details page, with the section's header and options. A feedback row's value is
 * the id of its feedback set.
 */
public abstract class DataExtensionAdapter extends CursorAdapter {

    protected final FragmentActivity mActivity;
    protected final JSONObject mOptions;
    protected final DataObject mDataObject;
    private final String mHeader;

    public DataExtensionAdapter(FragmentActivity activity, Cursor cursor, String header, DetailsDisplay.IStyle style,
                                boolean showDataObj, String GAPageUri, String key, JSONObject options,
                                DataObject dataObject) {
        super(activity, cursor, 0);
        mActivity = activity;
        mHeader = header;
        mOptions = options;
        mDataObject = dataObject;
    }

    public DataExtensionAdapter(Fragment fragment, Cursor cursor, String header, DetailsDisplay.IStyle style,
                                boolean showDataObj, String GAPageUri, String key, JSONObject options,
                                DataObject dataObject) {
        this(fragment.getActivity(), cursor, header, style, showDataObj, GAPageUri, key, options, dataObject);
    }

    /** Puts the section's header in the row's header layout. */
    protected void populateViewHolder(View row) {
        ViewGroup header = (ViewGroup) row.findViewById(R.id.header_layout);
        if (header != null && !TextUtils.isEmpty(mHeader)) {
            header.addView(ViewUtil.MakeSectionHeaderItem.with(mActivity, mHeader).getView());
        }
    }

    protected View getContentLayout(View row) {
        return row.findViewById(R.id.content_layout);
    }

    /** Takes the side margins off the content layout (the rows have their own). */
    protected void setContentLayoutSideMargin(ViewGroup contentLayout) {
        if (contentLayout != null) {
            contentLayout.setPadding(0, contentLayout.getPaddingTop(), 0, contentLayout.getPaddingBottom());
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof FeedbackViewGroup) {
            ((FeedbackViewGroup) view).initDataSet(mDataObject, Integer.parseInt(cursor.getString(1).trim()));
        }
    }
}
