package com.selbero.azimov.factories;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.DescriptionSection;
import com.selbero.azimov.pojo.sections.EventsSection;
import com.selbero.azimov.pojo.sections.FeedbackSection;
import com.selbero.azimov.pojo.sections.FieldsSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.SessionLivePollsSection;
import com.selbero.azimov.pojo.sections.TagsSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sections of a details page for one object (Product.getDetailsSectionFactory): one
 * per row that the content database's details_display table gives the object's details type,
 * leaving out those with nothing to show. Subclasses such as MeetingSectionFactory do it for
 * their kind of object.
 */
public class DetailsSectionFactory {

    /** The object whose details are shown. */
    protected final DataObject mDataObject;

    /** The page the sections go into. */
    protected final DetailsView mView;

    public DetailsSectionFactory(DataObject dataObject, DetailsView view) {
        mDataObject = dataObject;
        mView = view;
    }

    /** The header and the other sections, in the order of their rows. Reads the database. */
    public List<DetailsSection> createSections() {
        List<DetailsSection> sections = new ArrayList<>();
        for (DetailsDisplay display : DetailsDisplay.getDisplays(mDataObject.getDetailsDisplayType())) {
            DetailsSection section = createSection(display);
            if (section != null) {
                sections.add(section);
            }
        }
        return sections;
    }

    /** The section of a row, or null when the object has nothing to show in it. */
    protected DetailsSection createSection(DetailsDisplay display) {
        DetailsDisplay.EStyle style = display.getStyle();
        if (style == null) {
            return null;
        }
        switch (style) {
            case HEADER:
                return new HeaderSectionImpl(this, display);
            case DESCRIPTION:
                String text = getFieldValue(display.getOptions().optString("field", "description"));
                return TextUtils.isEmpty(text) ? null : new DescriptionSection(this, display, text);
            case TIME_PLACE:
            case SESSIONS:
                return EventsSection.create(this, display);
            case TAGS:
                return TagsSection.create(this, display);
            case FIELDS:
                return FieldsSection.create(this, display);
            case SESSION_LIVE_POLLS:
                return new SessionLivePollsSection(this, display);
            case FEEDBACK:
                return FeedbackSection.create(this, display);
            default:
                return null;
        }
    }

    /** The value of one of the object's fields, as the sections show it. */
    public String getFieldValue(String key) {
        return mDataObject.getValue(key);
    }

    public DataObject getDataObject() {
        return mDataObject;
    }

    /** The page's screen; null once it is gone. */
    public Fragment getFragment() {
        return mView.getFragment().get();
    }

    public FragmentActivity getActivity() {
        Fragment fragment = getFragment();
        return fragment == null ? null : fragment.getActivity();
    }

    public Nav getNav() {
        Fragment fragment = getFragment();
        return fragment instanceof AzimovFragment ? ((AzimovFragment) fragment).getNav() : null;
    }
}
