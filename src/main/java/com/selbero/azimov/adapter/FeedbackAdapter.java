/*
 * Builds feedback rows for a data-extension list. Instead of being inflated, each new row is a
 * feedback view group built in code from the activity, a shared validation controller and the
 * options. The row is then registered with that controller. The two constructors differ only in
 * taking an activity or a fragment host. Both keep the same validation controller for every row.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

public class FeedbackAdapter extends DataExtensionAdapter {

    private FeedbackValidationController mFeedbackValidationController;

    public FeedbackAdapter(FragmentActivity activity, Cursor cursor, String header, DetailsDisplay.IStyle style, boolean showDataObj, String GAPageUri, String key, JSONObject options, DataObject dataObject, FeedbackValidationController feedbackValidationController) {
        super(activity, cursor, header, style, showDataObj, GAPageUri, key, options, dataObject);
        mFeedbackValidationController = feedbackValidationController;
    }

    public FeedbackAdapter(Fragment fragment, Cursor cursor, String header, DetailsDisplay.IStyle style, boolean showDataObj, String GAPageUri, String key, JSONObject options, DataObject dataObject, FeedbackValidationController feedbackValidationController) {
        super(fragment, cursor, header, style, showDataObj, GAPageUri, key, options, dataObject);
        mFeedbackValidationController = feedbackValidationController;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        FeedbackViewGroup feedbackViewGroup = new FeedbackViewGroup(mActivity, mFeedbackValidationController, mOptions);
        // The view holder must be populated before getContentLayout can locate the content layout
        // below.
        populateViewHolder(feedbackViewGroup);

        // reset side margin
        setContentLayoutSideMargin((ViewGroup) getContentLayout(feedbackViewGroup));

        // Add view to controller
        mFeedbackValidationController.addFeedback(feedbackViewGroup);

        return feedbackViewGroup;
    }

}
