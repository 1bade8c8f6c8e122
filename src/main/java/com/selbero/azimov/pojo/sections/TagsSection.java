/*
 * Lists an attendee's tags: create reads the tag serials for the attendee from table attendee_tag
 * and gives no section when there are none. The section is itself the Match that TagViewCreator
 * reads, handing it the attendee's serial, the tag serials, the object and its name as title.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.TagViewCreator;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An attendee with its tags (content table attendee_tag), shown by TagViewCreator.
 */
public class TagsSection extends BaseSection implements Match {

    private final List<String> mTagSerials;

    private TagsSection(DetailsSectionFactory factory, DetailsDisplay display, List<String> tagSerials) {
        super(factory, display);
        mTagSerials = tagSerials;
    }

    /** The section, or null when the object is no attendee or has no tags. Reads the database. */
    public static TagsSection create(DetailsSectionFactory factory, DetailsDisplay display) {
        // Objects that are not attendees, and a closed database, give no section and run no query.
        if (!(factory.getDataObject() instanceof Attendee) || !Database.isDBOpened()) {
            return null;
        }
        List<String> tags = new ArrayList<>();
        Cursor c = null;
        try {
            // The attendee's serial is bound as text; tags come back ordered by the attendee_tag
            // row serial.
            c = Database.getDB().query("SELECT tag_ref FROM attendee_tag WHERE attendee_ref = ? ORDER BY serial",
                    new String[]{String.valueOf(factory.getDataObject().serial())});
            while (c.moveToNext()) {
                tags.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            Log.e("TagsSection", "tags of " + factory.getDataObject(), e);
        } finally {
            // c is still null when the query itself threw.
            if (c != null) {
                c.close();
            }
        }
        return tags.isEmpty() ? null : new TagsSection(factory, display, tags);
    }

    @Override
    public View createView() {
        View row = LayoutInflater.from(mFactory.getActivity()).inflate(R.layout.row_attendee_tags, null);
        // Passes this section as the Match the view builder reads its data from.
        new TagViewCreator(row, this, mFactory.getActivity(), mFactory.getNav()).buildView();
        return row;
    }

    @Override
    public String getSerial() {
        return String.valueOf(mFactory.getDataObject().serial());
    }

    @Override
    public Collection<String> getSerials() {
        // The list read by create, in query order.
        return mTagSerials;
    }

    @Override
    public DataObject getDataObject() {
        return mFactory.getDataObject();
    }

    @Override
    public String getTitle() {
        return mFactory.getDataObject().name();
    }
}
