package com.selbero.azimov.otto;

/**
 * Bus event: the first tab of a details page scrolled to scrollY.
 */
public class OnDetailListScrollEvent {

    private final int mScrollY;

    public OnDetailListScrollEvent(int scrollY) {
        mScrollY = scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }
}
