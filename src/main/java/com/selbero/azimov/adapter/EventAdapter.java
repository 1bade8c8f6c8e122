package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

/**
 * Rows of an event list, from a cursor in Event.getProjectionEvents() form: time, name, subtitle
 * (or venue), thumbnail and favorite button. A row click goes to the item click listener with the
 * event serial (a Long) as the clicked view's tag. When the cursor has the event's access
 * restrictions (columns event.restrictions and event.access_effect), events whose restrictions
 * the user doesn't meet are hidden or greyed out. Optionally a row starts with a header of its
 * name's first letter when the previous row's differs, and the names' first letters make the
 * fast scroll sections. Subclasses change single parts through the set... hooks.
 */
public class EventAdapter extends RowAdapter {

    protected final FragmentActivity mActivity;
    protected final View.OnClickListener mItemClickListener;
    protected final String mGAPageUri;

    /**
     * Date and time in the time line; else the time only (a list of one day).
     */
    protected boolean mUseDateTimeFormat = false;
    /**
     * Colours of details pages (theme prefix "details_") instead of those of lists.
     */
    protected boolean mUseDetailsTheme = false;
    /**
     * Whether rows may show how many friends go to the event. The count comes with the
     * share-my-schedule friends, which no list has yet, so rows show none so far.
     */
    protected boolean mShowFriendsCount = true;

    private boolean mShowNameIndexSectionHeader = false;
    private boolean mShowScrollAlphaIndex = false;

    public EventAdapter(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener, String GAPageUri) {
        super(activity, c, itemClickListener);
        mActivity = activity;
        mItemClickListener = itemClickListener;
        mGAPageUri = GAPageUri;
    }

    /**
     * The product's event adapter (Product.getEventAdapter).
     */
    public static EventAdapter newInstance(FragmentActivity activity, Cursor c, View.OnClickListener itemClickListener,
                                           String GAPageUri) {
        return Product.getInstance().getEventAdapter(activity, c, itemClickListener, GAPageUri);
    }

    public void setUseDateTimeFormat(boolean useDateTimeFormat) {
        mUseDateTimeFormat = useDateTimeFormat;
    }

    public void setShowNameIndexSectionHeader(boolean show) {
        mShowNameIndexSectionHeader = show;
    }

    public void setShowScrollAlphaIndex(Boolean show) {
        mShowScrollAlphaIndex = show != null && show;
    }

    /**
     * @return the row layout; it must have the ids of event_row
     */
    @Override
    protected int getLayoutResId(Cursor cursor) {
        return mShowNameIndexSectionHeader ? R.layout.event_row_alpha_header : R.layout.event_row;
    }

    @Override
    protected int getSectionColumn(Cursor cursor) {
        return mShowScrollAlphaIndex ? column("event.name") : -1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(R.id.tag_view_holder_id, new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);
        long serial = cursor.getLong(column("event.serial"));

        Restrictions.EventRestrictionStatus restrictionStatus = Restrictions.getInstance()
                .getEventRestrictionStatus(context, getString(cursor, "event.restrictions"),
                        getString(cursor, "event.access_effect"));

        View contentLayout = holder.getView(R.id.content_layout);
        boolean enabled = restrictionStatus == Restrictions.EventRestrictionStatus.NORMAL;
        if (contentLayout != null) {
            contentLayout.setVisibility(restrictionStatus == Restrictions.EventRestrictionStatus.HIDDEN
                    ? View.GONE : View.VISIBLE);
            contentLayout.setAlpha(enabled ? 1f : 0.4f);
            contentLayout.setTag(serial);
            contentLayout.setOnClickListener(enabled ? mItemClickListener : null);
            contentLayout.setClickable(enabled && mItemClickListener != null);
            Drawable background = getBackgroundDrawable(context);
            if (background != null) {
                Reflect.setViewBackgroundDrawable(contentLayout, background);
            }
        }

        setDatetime(context, getString(cursor, "event.time_start"), getString(cursor, "event.time_stop"),
                isTrue(getString(cursor, "event.show_whatson")), getString(cursor, "event.time_display"),
                holder);
        setEventName(holder, getString(cursor, "event.name"));
        setNameIndexHeader(context, holder, cursor);
        setSubtitle(restrictionStatus, holder, context, getString(cursor, "event.subtitle"),
                getString(cursor, "venue.name"), getString(cursor, "venue.picture_url"));
        setThumbnail(context, holder, getString(cursor, "event.picture_url"));

        FavoriteView favoriteView = (FavoriteView) holder.getView(R.id.favorite);
        if (favoriteView != null) {
            favoriteView.initFavoriteViewWith(new Event(serial), mGAPageUri, mActivity);
        }
    }

    /**
     * Shows the row's letter header when the previous row's name starts with another letter.
     */
    private void setNameIndexHeader(Context context, ViewHolder holder, Cursor cursor) {
        View header = holder.getView(R.id.alpha_header);
        if (header == null) {
            return;
        }
        String letter = initial(getString(cursor, "event.name"));
        boolean first = !cursor.moveToPrevious() || !letter.equals(initial(getString(cursor, "event.name")));
        cursor.moveToNext();
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        if (first) {
            ViewUtil.styleSectionHeaderItem(context, letter, 0, 0, "", "", header);
        }
    }

    private static String initial(String name) {
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }

    /**
     * The time line: date and time, or the time only, or the event's own time text.
     */
    protected void setDatetime(Context context, String eventTimeStart, String eventTimeStop, boolean eventShowWhatson,
                               String eventTimeDisplay, ViewHolder holder) {
        String text;
        if (mUseDateTimeFormat || !TextUtils.isEmpty(eventTimeDisplay)) {
            text = Event.getDateTimeFormatted(context, eventTimeStart, eventTimeStop, eventShowWhatson, eventTimeDisplay);
        } else {
            text = Event.getTimeFormatted(DateUtil.datetime_from_utc(eventTimeStart),
                    DateUtil.datetime_from_utc(eventTimeStop), null);
        }
        populateTextView((TextView) holder.getView(R.id.date), text);
    }

    protected void setEventName(ViewHolder holder, String eventName) {
        TextView nameView = (TextView) holder.getView(R.id.name);
        populateTextView(nameView, eventName);
        if (mUseDetailsTheme) {
            DetailsUtil.setTitleColor(nameView);
        }
    }

    /**
     * The subtitle line: the event's subtitle, else its venue's name.
     */
    protected void setSubtitle(Restrictions.EventRestrictionStatus restrictionStatus, ViewHolder holder, Context context,
                               String eventSubtitle, String eventVenueName, String venuePictureUrl) {
        populateTextView((TextView) holder.getView(R.id.subtitle),
                TextUtils.isEmpty(eventSubtitle) ? eventVenueName : eventSubtitle);
    }

    /**
     * The thumbnail, hidden when the event has no picture.
     */
    protected void setThumbnail(Context context, ViewHolder holder, String eventPictureUrl) {
        boolean show = !TextUtils.isEmpty(eventPictureUrl);
        populateVisibleView(holder.getView(R.id.thumbnail_layout), show);
        if (show) {
            populateImageView((AzimovImageView) holder.getView(R.id.thumbnail), eventPictureUrl,
                    ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT));
        }
    }

    /**
     * @return the row background: the list's (or details page's) row colour, themed
     */
    protected Drawable getBackgroundDrawable(Context context) {
        return Theme.DrawableBuilder.with(context)
                .prefix(mUseDetailsTheme ? "details_" : null)
                .res(R.color.event_row_highlight)
                .build();
    }

    protected void populateVisibleView(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected void populateTextView(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        populateVisibleView(view, !TextUtils.isEmpty(text));
    }

    /**
     * Shows the placeholder, then the picture of the URL.
     */
    protected void populateImageView(AzimovImageView view, String url, Drawable placeholder) {
        if (view == null) {
            return;
        }
        populateVisibleView(view, true);
        ImageUtil.populateImageView(mContext, view, url, placeholder);
    }

    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static int column(String name) {
        return Event.getProjectionEvents().index(name);
    }

    /**
     * @return the text of a projected column, null when the column isn't projected or is null
     */
    private static String getString(Cursor cursor, String name) {
        int index = column(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
