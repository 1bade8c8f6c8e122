package com.selbero.azimov.services;

import android.app.Activity;

/**
 * A request for the seats of one activity (session), made through Product.getSeatRequest; the
 * request itself comes with the seating feature.
 */
public class GetSeatsRequest {

    /**
     * Told of the seats found.
     */
    public interface OnSeatsResultsListener {
    }

    protected final Activity mActivity;
    protected final String mActivityId;
    protected final OnSeatsResultsListener mListener;

    public GetSeatsRequest(Activity activity, String activityId, OnSeatsResultsListener listener) {
        mActivity = activity;
        mActivityId = activityId;
        mListener = listener;
    }
}
