/*
 * create() picks a query by display style and object type, collects the serials and returns null
 * when there are none. createView() then fills an adapter from those serials, ordered by date, and
 * ShowAllLayout asks for rows one at a time through createView(int, ViewGroup) and
 * createDivider(). The section is also its adapter's click listener, so row taps come back to
 * onClick, whose target follows the flag chosen in create().
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.DetailEventAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Event rows of an object, folded by ShowAllLayout after a few: an event's own time and place
 * (TIME_PLACE) or its sub-sessions (SESSIONS), both as time and venue rows; a venue's or an
 * attendee's sessions (SESSIONS) as event rows. A tap opens the venue, or the event.
 */
public class EventsSection extends BaseSection implements ShowMoreViewCreator, View.OnClickListener {

    private final Long[] mSerials;
    /**
     * True exactly when the object is an Event. Both TIME_PLACE and SESSIONS then use the
     * time-and-place adapter, and taps open venues.
     */
    private final boolean mTimeAndPlace;
    private EventAdapter mAdapter;

    private EventsSection(DetailsSectionFactory factory, DetailsDisplay display, Long[] serials, boolean timeAndPlace) {
        super(factory, display);
        mSerials = serials;
        mTimeAndPlace = timeAndPlace;
    }

    /** The section, or null when the object has no such events. Reads the database. */
    public static EventsSection create(DetailsSectionFactory factory, DetailsDisplay display) {
        DataObject obj = factory.getDataObject();
        boolean event = obj instanceof Event;
        String sql;
        // TIME_PLACE lists only the event itself, so a non-event object has no query and gets no
        // section.
        if (display.getStyle() == DetailsDisplay.EStyle.TIME_PLACE) {
            sql = event ? "SELECT serial FROM event WHERE serial = ?" : null;
        } else if (event) {
            sql = "SELECT serial FROM event WHERE parent_ref = ?";
        } else if (obj instanceof Venue) {
            sql = "SELECT serial FROM event WHERE venue_ref = ?";
        } else if (obj instanceof Attendee) {
            // Attendees go through the join table; the event serial is still read from column 0.
            sql = "SELECT event_ref FROM event_attendee WHERE attendee_ref = ?";
        } else {
            sql = null;
        }
        if (sql == null || !Database.isDBOpened()) {
            return null;
        }
        List<Long> serials = new ArrayList<>();
        Cursor c = null;
        try {
            c = Database.getDB().query(sql, new String[]{String.valueOf(obj.serial())});
            while (c.moveToNext()) {
                serials.add(c.getLong(0));
            }
        } catch (RuntimeException e) {
            Log.e("EventsSection", "events of " + obj, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (serials.isEmpty()) {
            return null;
        }
        // Example: a Venue with events 4 and 9 gives serials [4, 9] and a false flag, so its rows
        // are event rows and taps open events.
        return new EventsSection(factory, display, serials.toArray(new Long[serials.size()]), event);
    }

    @Override
    public View createView() {
        FragmentActivity activity = mFactory.getActivity();
        // The adapter and its cursor are made once and reused when the view is made again.
        if (mAdapter == null) {
            if (mTimeAndPlace) {
                mAdapter = Product.getInstance().getEventDetailAdapter(activity, this);
                if (mAdapter instanceof EventDetailEventAdapter) {
                    ((EventDetailEventAdapter) mAdapter).showVenueRow(true);
                }
            } else {
                mAdapter = new DetailEventAdapter(activity, this);
            }
            // the loader needs the main thread
            mAdapter.changeCursor(Event.getEventsFromSerialsOrderByDateCursorLoader(activity, mSerials).loadInBackground());
        }
        ShowAllLayout layout = new ShowAllLayout(activity);
        layout.setOrientation(ShowAllLayout.VERTICAL);
        layout.setViewCreator(this);
        // Shows rows 0 up to the cursor's count; ShowAllLayout calls createView(int, ViewGroup)
        // for each row.
        layout.init(0, mAdapter.getCount());
        return layout;
    }

    @Override
    public View createView(int index, ViewGroup parent) {
        return mAdapter.getView(index, null, parent);
    }

    @Override
    public View createDivider() {
        return ViewUtil.makeListSeparatorItem(mFactory.getActivity());
    }

    @Override
    public void onClick(View v) {
        // The row view's tag must be a Long serial. The same flag that picked the adapter decides
        // whether it names a venue or an event.
        long serial = (Long) v.getTag();
        ReplaceInfoUtil.post(mTimeAndPlace ? new Venue(serial) : new Event(serial));
    }
}
