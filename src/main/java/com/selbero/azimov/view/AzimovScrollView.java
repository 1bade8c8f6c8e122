package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ScrollView;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;

/**
 * The scrolling view of a details tab. The first tab's tells the page of its scrolling
 * (OnDetailListScrollEvent), so the header collapses as it scrolls.
 */
public class AzimovScrollView extends ScrollView {

    private boolean mPostScrollEvents;

    public AzimovScrollView(Context context) {
        super(context);
    }

    public void setPostScrollEvents(boolean postScrollEvents) {
        mPostScrollEvents = postScrollEvents;
    }

    /** True when the content is taller than the view, so it can scroll. */
    public boolean canScroll() {
        return getChildCount() > 0
                && getChildAt(0).getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPostScrollEvents) {
            BusProvider.post(new OnDetailListScrollEvent(t));
        }
    }
}
