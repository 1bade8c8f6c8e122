package com.selbero.azimov.interfaces;

/**
 * Called once when a task ends, with its success (or null when it was cancelled). Generic only so
 * that both raw uses and OnFinishListener&lt;Boolean&gt; compile: the erasure is onFinish(Boolean).
 */
public interface OnFinishListener<T extends Boolean> {

    void onFinish(T success);
}
