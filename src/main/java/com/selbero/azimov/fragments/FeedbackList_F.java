package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen that lists the feedback forms to fill in (Product.getFeedbackList()).
 */
public class FeedbackList_F extends Fragment {

    public FeedbackList_F() {
    }
}
