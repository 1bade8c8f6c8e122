/*
 * Common base of details sections: it keeps the factory that built the section and the
 * details_display row it came from, and serves that row's options as the style options.
 */
package com.selbero.azimov.pojo.sections;

import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.model.DetailsDisplay;

import org.json.JSONObject;

/**
 * A section made by a section factory from a details_display row.
 */
public abstract class BaseSection implements DetailsSection {

    protected final DetailsSectionFactory mFactory;
    protected final DetailsDisplay mDisplay;

    protected BaseSection(DetailsSectionFactory factory, DetailsDisplay display) {
        mFactory = factory;
        mDisplay = display;
    }

    @Override
    public JSONObject getStyleOptions() {
        // Subclasses pass these on to their views, as FeedbackSection does.
        return mDisplay.getOptions();
    }

    @Override
    public DetailsDisplay getDisplay() {
        return mDisplay;
    }
}
