package com.selbero.azimov.interfaces;

/**
 * Receives the text result of a task: success, the text (may be null), and whether the call
 * comes on a thread other than the main one.
 */
public interface OnStringListener {

    void onStringReady(boolean success, String s, boolean onNewThread);
}
