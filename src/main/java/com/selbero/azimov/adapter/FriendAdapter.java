/*
 * Binds a cursor of friends to single-line rows. Each row shows the friend's name and thumbnail
 * and is tagged with a Friend built from its identifier, name, thumbnail URL and picture URL
 * columns.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

public class FriendAdapter extends RowAdapter {

    public FriendAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_1line;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // tag the view with the friend
        String socialNetworkId = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
        String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
        Friend friend = new Friend(socialNetworkId, name, thumbUrl, picUrl);
        setViewTag(view, friend);

        // title
        TextView nameTV = (TextView) view.findViewById(R.id.title);
        nameTV.setText(name);

        // thumbnail
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        // Made visible on every bind, whatever state the reused view was left in.
        thumbnail.setVisibility(View.VISIBLE);
        // The attendee placeholder is shown while the thumbnail URL loads, or when it yields no
        // image.
        ImageUtil.PopulateImageView.with(thumbnail, thumbUrl)
                .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE))
                .checkIfSame(true).run();

        setViewTag(view, friend);
    }

}
