/*
 * Shows a scrolling row of text tabs built from a ViewPager's adapter and paints an indicator bar
 * under the current tab. setViewPager adds a listener that records the page position and swipe
 * offset, redraws, and passes every event on to the optional delegate. notifyDataSetChanged
 * rebuilds the tab views, and each style setter calls it again. onDraw reads the shared position
 * and offset to place the bar between the current tab and the next. The row stays empty until
 * setViewPager is called with a pager that has an adapter.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of tab titles above a ViewPager: one title per page, the current one underlined by an
 * indicator that follows the swipe; a tap on a title shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private boolean mShouldExpand;
    private boolean mAllCaps = true;
    private int mTextColor = Color.WHITE;
    private int mPosition;
    private float mOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which expanded tabs need in order to share that width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; without this line the indicator is never
        // painted.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The listener is added rather than set, and mDelegate lets another listener hear the same
        // events through the strip.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                mPosition = position;
                // offset runs from 0 to 1 as the page at position slides toward position + 1;
                // onDraw uses it.
                mOffset = offset;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                // The offset is reset so that the bar sits fully under the selected tab.
                mOffset = 0;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs at once; a pager with no adapter yet leaves the row empty.
        notifyDataSetChanged();
    }

    /** The listener that hears of the pager's page changes through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /** Makes the titles again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so a call with no pager or no adapter leaves an empty row,
        // and onDraw then draws nothing.
        mTabs.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            // The final copy gives each click listener its own fixed index, since i keeps
            // changing.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setAllCaps(mAllCaps);
            tab.setTextColor(mTextColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1, so the row's width is split equally.
            // Otherwise each tab is as wide as its text plus 16dp on each side.
            mTabs.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The indicator is placed under the pager's current page.
        mPosition = mPager.getCurrentItem();
        invalidate();
    }

    /**
     * The style setters rebuild every tab, because mShouldExpand, mAllCaps and mTextColor are read
     * only while the tabs are made.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before any tabs exist, or when the position is past the last tab, for
        // example after the adapter shrank.
        if (mTabs.getChildCount() == 0 || mPosition >= mTabs.getChildCount()) {
            return;
        }
        View tab = mTabs.getChildAt(mPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: the current tab spans 0 to 100 and the next spans 100 to 250, with offset 0.4.
        // Then left = 0 + 0.4 × 100 = 40 and right = 100 + 0.4 × 150 = 160.
        if (mOffset > 0 && mPosition + 1 < mTabs.getChildCount()) {
            View next = mTabs.getChildAt(mPosition + 1);
            left += mOffset * (next.getLeft() - left);
            right += mOffset * (next.getRight() - right);
        }
        // The bar runs along the strip's bottom edge and is mIndicatorHeight (3dp) tall.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
