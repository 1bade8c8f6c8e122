package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * Rows of an attendee list (Attendee.getAttendeesCursorLoader): picture, name, then subtitle and
 * company; the first letters of the last names make the fast scroll sections.
 */
public class AttendeeAdapter extends RowAdapter {

    public AttendeeAdapter(FragmentActivity activity, View.OnClickListener onClickListener) {
        super(activity, null, onClickListener);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    protected int getSectionColumn(Cursor cursor) {
        return cursor.getColumnIndex("sort_name");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        String subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
        String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = company;
        } else if (!TextUtils.isEmpty(company)) {
            subtitle += ", " + company;
        }
        bindRow(view, cursor.getString(cursor.getColumnIndexOrThrow("name")), subtitle, true,
                cursor.getString(cursor.getColumnIndexOrThrow("picture_url")));
    }

    /**
     * Fills a row_2lines row; without a subtitle or picture those views are hidden. Rows are
     * passed between the attendee and category adapters, so every view is set each time.
     */
    static void bindRow(View row, String title, String subtitle, boolean showPicture, String pictureUrl) {
        ((TextView) row.findViewById(R.id.title)).setText(title);
        ViewUtil.setOrHideTextView((TextView) row.findViewById(R.id.subtitle), subtitle);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        thumbnail.setVisibility(showPicture ? View.VISIBLE : View.GONE);
        if (showPicture) {
            ImageUtil.populateImageView(row.getContext(), thumbnail, pictureUrl,
                    ViewUtil.getPlaceholderDrawable(row.getContext(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        }
    }
}
