package com.selbero.azimov.pojo.sections;

import android.view.View;

import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.util.ViewUtil;

/**
 * A text of the object (its description by default), folded after a few lines with "Show more".
 */
public class DescriptionSection extends BaseSection {

    private final String mText;

    public DescriptionSection(DetailsSectionFactory factory, DetailsDisplay display, String text) {
        super(factory, display);
        mText = text;
    }

    @Override
    public View createView() {
        return ViewUtil.makeDescriptionShowMoreView(mFactory.getActivity(), mText);
    }
}
