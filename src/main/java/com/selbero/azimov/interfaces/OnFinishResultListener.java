package com.selbero.azimov.interfaces;

/**
 * Called once when a task ends, with its success and a result (for the game, the message for the
 * user).
 */
public interface OnFinishResultListener<T> {

    void onFinish(Boolean success, T result);
}
