package com.selbero.azimov.interfaces;

/**
 * The end of a task with a result: success (null when cancelled) and what it gave.
 */
public interface OnFinishResultListener<T> {
    void onFinish(Boolean success, T result);
}
