package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * Builds the sections of a details page for one object (Product.getDetailsSectionFactory);
 * subclasses such as MeetingSectionFactory do it for their kind of object.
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
}
