package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;

/**
 * The sections of a private meeting's details screen. For now the same sections as any object;
 * the details screen's issue gives meetings their own.
 */
public class MeetingSectionFactory extends DetailsSectionFactory {

    public MeetingSectionFactory(DataObject dataObject, DetailsView view) {
        super(dataObject, view);
    }
}
