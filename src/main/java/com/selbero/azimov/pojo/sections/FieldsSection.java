package com.selbero.azimov.pojo.sections;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the object's values with their labels: the row's option "fields", a list of
 * {"key", "label"}; the fields without a value are left out.
 */
public class FieldsSection extends BaseSection {

    private final List<String[]> mRows;

    private FieldsSection(DetailsSectionFactory factory, DetailsDisplay display, List<String[]> rows) {
        super(factory, display);
        mRows = rows;
    }

    /** The section, or null when none of its fields has a value. */
    public static FieldsSection create(DetailsSectionFactory factory, DetailsDisplay display) {
        List<String[]> rows = new ArrayList<>();
        for (String[] field : getFields(display)) {
            String value = factory.getFieldValue(field[0]);
            if (!TextUtils.isEmpty(value)) {
                rows.add(new String[]{value, field[1]});
            }
        }
        return rows.isEmpty() ? null : new FieldsSection(factory, display, rows);
    }

    /** The key and label of each field of a row. */
    public static List<String[]> getFields(DetailsDisplay display) {
        List<String[]> fields = new ArrayList<>();
        JSONArray array = display.getOptions().optJSONArray("fields");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject field = array.optJSONObject(i);
            if (field != null && !TextUtils.isEmpty(field.optString("key"))) {
                fields.add(new String[]{field.optString("key"), field.optString("label")});
            }
        }
        return fields;
    }

    @Override
    public View createView() {
        LinearLayout layout = new LinearLayout(mFactory.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String[] row : mRows) {
            layout.addView(ViewUtil.MakeRowItem.with(layout.getContext(), row[0]).setSubtitle(row[1]).getView());
        }
        return layout;
    }
}
