/*
 * Fits the editing form to Lead objects. The field list starts with the name and is followed by
 * the key and label of each field in every FIELDS-style display of this details type. Saving hands
 * the form's key-to-value map to Lead.save. On success a lead sync starts, and the base class then
 * posts the refresh and leaves the form; on failure it shows its alert.
 */
package com.selbero.azimov.controllers;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.pojo.sections.FieldsSection;
import com.selbero.azimov.services.LeadSyncApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form of a lead (path /lead with "editing"): its name and the fields its page shows; saving
 * stores them in the lead and syncs the leads.
 */
public class LeadEditableDetailsController extends EditableDetailsController {

    public LeadEditableDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected List<String[]> getEditableFields() {
        List<String[]> fields = new ArrayList<>();
        if (mDataObject instanceof Lead) {
            fields.add(new String[]{"name", Controller.getContext().getString(R.string.details_field_name)});
            // getDetailsType gives the object's display type, so the form lists the same fields
            // that the lead's page shows.
            for (DetailsDisplay display : DetailsDisplay.getDisplays(getDetailsType())) {
                if (display.getStyle() == DetailsDisplay.EStyle.FIELDS) {
                    fields.addAll(FieldsSection.getFields(display));
                }
            }
        }
        return fields;
    }

    @Override
    protected boolean save(Map<String, String> values) {
        // Any object that isn't a Lead yields false, so the base form shows the saving-failed
        // alert and no sync starts.
        boolean saved = mDataObject instanceof Lead && ((Lead) mDataObject).save(values);
        if (saved) {
            LeadSyncApi.getInstance().syncLeads();
        }
        return saved;
    }
}
