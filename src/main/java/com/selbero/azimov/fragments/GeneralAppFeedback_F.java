/*
 * Shows a feedback form that is built entirely in code: a scroll view holding a FeedbackViewGroup
 * for the set id taken from the arguments, with Cancel and Submit buttons under it. onCreate reads
 * the arguments and creates the validation controller before onCreateView passes it to the group,
 * and initDataset wires listeners onto the buttons that onCreateView created. Both buttons return
 * to the previous screen, and Submit first shows a thank-you toast.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FeedbackViewGroup;

public class GeneralAppFeedback_F extends Azimov_F {
    private Button mCancel;
    private Button mSubmit;
    /**
     * Read from the "feedback_set_id" argument, so the fragment needs its arguments bundle; getInt
     * gives 0 when the key is missing.
     */
    private int mSetId;
    private FeedbackValidationController mFeedbackValidationController;
    private Context mContext;

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application context builds the plain views, while the feedback group gets the
        // activity.
        mContext = getApplicationContext();
        mSetId = getArguments().getInt("feedback_set_id");
        mFeedbackValidationController = new FeedbackValidationController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set up the View and GroupView.
        ScrollView myScroll = new ScrollView(mContext);
        LinearLayout baseLayout = new LinearLayout(mContext);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        FeedbackViewGroup feedbackViewGroup = new FeedbackViewGroup(getActivity(), mFeedbackValidationController, null);
        // Loads the questions of set mSetId for the current pid.
        feedbackViewGroup.initDataSet(Model.getPid(), "pid", mSetId);
        //Set up the padding.
        int padding = Util.dpToPixel(10);

        baseLayout.setPadding(padding, padding, padding, padding);
        //Set up the buttons.
        mCancel = new Button(mContext);
        mCancel.setText(R.string.cancel);
        mSubmit = new Button(mContext);
        mSubmit.setText(R.string.submit);
        //Set up a layout for the buttons.
        LinearLayout buttonHolder = new LinearLayout(mContext);
        // Wrap-content lets the buttons sit side by side at their natural width.
        buttonHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //Add buttons to their layout.
        buttonHolder.addView(mCancel);
        buttonHolder.addView(mSubmit);
        //Add the feedback.
        baseLayout.addView(feedbackViewGroup);
        //Add the button layout.
        baseLayout.addView(buttonHolder);
        //Add everything to the top level view.
        myScroll.addView(baseLayout);

        return myScroll;

    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        //Do the super method.
        super.initDataset(savedInstanceState);
        //Initialize the button listeners.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            public void onClick(View view) {
                // Leaves the form without submitting anything.
                DualScreenUtils.goToPreviousScreen(getActivity());
            }
        };
        //Submit listener thanks the user, then dismisses.
        View.OnClickListener submitListener = new View.OnClickListener() {
            // Shows a centred thank-you toast, then closes the form.
            public void onClick(View view) {
                Toast myToast = Toast.makeText(mContext, R.string.toast_thanks_filling_survey, Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
                DualScreenUtils.goToPreviousScreen(getActivity());
            }
        };
        //Set the listeners.
        mCancel.setOnClickListener(dismissListener);
        mSubmit.setOnClickListener(submitListener);
    }
}
