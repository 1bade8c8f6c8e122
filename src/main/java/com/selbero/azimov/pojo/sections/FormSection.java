/*
 * Builds an editable form: for each key and label pair it adds a label and a text field filled
 * with the object's current value, and keeps each field by its key so that getValues can read back
 * what was typed, trimmed, in field order. createView has to run before getValues; until then
 * getValues returns an empty map.
 */
package com.selbero.azimov.pojo.sections;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.model.DetailsDisplay;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form of an editable details page: a labelled text field for each of the object's editable
 * fields, filled with its value.
 */
public class FormSection extends BaseSection {

    private final List<String[]> mFields;
    private final Map<String, EditText> mInputs = new LinkedHashMap<>();

    /** @param fields the key and label of each field */
    public FormSection(DetailsSectionFactory factory, List<String[]> fields) {
        // The section has no display of its own, so it passes one built from the FIELDS style
        // name, with zeros and nulls for the other arguments.
        super(factory, new DetailsDisplay(0, 0, DetailsDisplay.EStyle.FIELDS.name(), null, null));
        mFields = fields;
    }

    @Override
    public View createView() {
        LinearLayout layout = new LinearLayout(mFactory.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, truncating: a density of 1.5 gives 24 px.
        int padding = (int) (16 * layout.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, padding);
        // A second createView builds new inputs, so the old ones are dropped and getValues reads
        // only the latest views.
        mInputs.clear();
        for (String[] field : mFields) {
            TextView label = new TextView(layout.getContext());
            label.setText(field[1]);
            layout.addView(label);
            EditText input = new EditText(layout.getContext());
            String value = mFactory.getFieldValue(field[0]);
            // A missing value shows as an empty field.
            input.setText(TextUtils.isEmpty(value) ? "" : value);
            input.setTag(field[0]);
            layout.addView(input);
            // With two fields of the same key, the later input replaces the earlier one, keeping
            // the first one's place in the order.
            mInputs.put(field[0], input);
        }
        return layout;
    }

    /** The values typed, by key. */
    public Map<String, String> getValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, EditText> input : mInputs.entrySet()) {
            // Trims surrounding spaces: "  a b " becomes "a b".
            values.put(input.getKey(), input.getValue().getText().toString().trim());
        }
        return values;
    }
}
