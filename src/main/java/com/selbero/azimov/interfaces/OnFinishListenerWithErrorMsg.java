package com.selbero.azimov.interfaces;

/**
 * Called once when a task ends: its success (null when there is no result) and, on failure, a
 * message for the user (may be null).
 */
public interface OnFinishListenerWithErrorMsg {

    void onFinish(Boolean success, String errorMsg);
}
