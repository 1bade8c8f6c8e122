package com.selbero.azimov.controllers;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.sections.FormSection;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The editing form of an object (a nav with "editing"): the header, then a text field for each
 * editable field, and Cancel and Save in the bottom bar. Saving stores the values, tells the
 * pages shown to read their object again and goes back. A private meeting's name and
 * description can be edited here.
 */
public class EditableDetailsController extends DetailsControllerImpl {

    private FormSection mForm;

    public EditableDetailsController(DetailsView view) {
        super(view);
    }

    /** The key and label of each field the form edits; none when the object can't be edited. */
    protected List<String[]> getEditableFields() {
        List<String[]> fields = new ArrayList<>();
        if (mDataObject instanceof Meeting) {
            fields.add(new String[]{"name", Controller.getContext().getString(R.string.details_field_title)});
            fields.add(new String[]{"description", Controller.getContext().getString(R.string.details_field_description)});
        }
        return fields;
    }

    /**
     * Stores the values of the form.
     *
     * @return true when they were stored
     */
    protected boolean save(Map<String, String> values) {
        if (!(mDataObject instanceof Meeting)) {
            return false;
        }
        Meeting meeting = (Meeting) mDataObject;
        meeting.getStartTime();
        meeting.setName(values.get("name"));
        meeting.setDescription(values.get("description"));
        return meeting.saveToDb();
    }

    @Override
    protected List<DetailsSection> buildSections() {
        super.buildSections();
        List<DetailsSection> sections = new ArrayList<>();
        List<String[]> fields = getEditableFields();
        if (!fields.isEmpty()) {
            mForm = new FormSection(mFactory, fields);
            sections.add(mForm);
        }
        return sections;
    }

    @Override
    protected boolean hasBottomBar() {
        return mForm != null;
    }

    @Override
    protected void initBottomBar(BottomBarView bar) {
        bar.removeAllViews();
        addButton(bar, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        addButton(bar, R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForm != null && save(mForm.getValues())) {
                    BusProvider.post(new RefreshDetailSections());
                    leave();
                } else {
                    ViewUtil.CroutonBuilder.with(R.string.attendee_saving_failed).asAlert().post();
                }
            }
        });
    }

    private static void addButton(BottomBarView bar, int text, View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new BottomBarView.LayoutParams(0, BottomBarView.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Back to the page before the form. */
    private void leave() {
        Fragment page = mView.getFragment().get();
        if (page != null && page.getActivity() != null) {
            page.getActivity().onBackPressed();
        }
    }
}
