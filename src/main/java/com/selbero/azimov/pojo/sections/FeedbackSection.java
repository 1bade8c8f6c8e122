/*
 * Builds a section of feedback forms. create() returns null for an event whose feedback is closed,
 * or for an object with no "feedback" rows in data_extensions. createView() runs the same query
 * again and builds one form view per row at once. Rows are matched on the object's serial, its
 * details display type as the table name, and the key.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.adapter.FeedbackAdapter;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.FeedbackViewGroup;

/**
 * The feedback forms of the object: one per row of its data extension "feedback" (the value is
 * the feedback set), through FeedbackAdapter; for an event only while its feedback is open
 * (FeedbackViewGroup.isFeedbackVisible).
 */
public class FeedbackSection extends BaseSection {

    private static final String KEY = "feedback";

    private FeedbackSection(DetailsSectionFactory factory, DetailsDisplay display) {
        super(factory, display);
    }

    /** The section, or null when the object has no feedback to give now. */
    public static FeedbackSection create(DetailsSectionFactory factory, DetailsDisplay display) {
        DataObject object = factory.getDataObject();
        // Checked first, so a closed event never reaches the database.
        if (object instanceof Event && !FeedbackViewGroup.isFeedbackVisible((Event) object)) {
            return null;
        }
        Cursor c = query(object);
        boolean any = c.getCount() > 0;
        c.close();
        return any ? new FeedbackSection(factory, display) : null;
    }

    private static Cursor query(DataObject object) {
        // Rows come in serial order, the same in create() and createView().
        return Database.getDB().query("SELECT serial AS _id, value FROM data_extensions"
                        + " WHERE serial_ref = ? AND table_name = ? AND key = ? ORDER BY serial",
                new String[]{String.valueOf(object.serial()), object.getDetailsDisplayType(), KEY});
    }

    @Override
    public View createView() {
        LinearLayout layout = new LinearLayout(mFactory.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        FeedbackAdapter adapter = new FeedbackAdapter(mFactory.getActivity(), query(mFactory.getDataObject()),
                mDisplay.getTitle(), mDisplay.getStyle(), false, null, KEY, getStyleOptions(),
                mFactory.getDataObject(), new FeedbackValidationController());
        // All views are made up front and added to a plain LinearLayout, so nothing recycles them.
        // Once they are built, the cursor is released with changeCursor(null).
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
        adapter.changeCursor(null);
        return layout;
    }
}
