package com.selbero.azimov.otto;

/**
 * Bus event that shows (or, posted again with show false, hides) the action bar's progress
 * indicator while a request runs.
 */
public class ActionBarIndicatorToken {

    private boolean mShow;

    public ActionBarIndicatorToken(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }
}
