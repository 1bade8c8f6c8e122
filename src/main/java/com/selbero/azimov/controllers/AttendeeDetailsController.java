package com.selbero.azimov.controllers;

import com.pritelor.core.model.Product;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.DetailsView;

/**
 * The details page of an attendee, with the product's attendee section factory.
 */
public class AttendeeDetailsController extends DetailsControllerImpl {

    public AttendeeDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected DetailsSectionFactory getSectionFactory() {
        return Product.getInstance().getAttendeeDetailsSectionFactory(mDataObject, mView);
    }
}
