/*
 * Arranges children in wrapped rows across the available width and stops at mMaxLines. One method,
 * place, does the line breaking for both measure and layout, so the two passes agree. The addView
 * and removeAllViews overrides keep the ellipse view as the last child. The ellipse is measured
 * after place has counted the hidden children, so it shows that count, and it is laid out right
 * after the last child shown.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in lines, left to right, on at most a given number of lines; the
 * children that don't fit are left out and the ellipse view (a MoreTagsView) shows how many.
 */
public class EllipseFlowLayout extends ViewGroup {

    /**
     * Lines are unlimited by default.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    private MoreTagsView mEllipseView;
    /** How many children the last placing left out. */
    private int mHidden;

    public EllipseFlowLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    /** The view shown after the last child that fits; it stays the last child. */
    public void setEllipseView(MoreTagsView ellipseView) {
        if (mEllipseView != null) {
            removeView(mEllipseView);
        }
        mEllipseView = ellipseView;
        // Calling super.addView with -1 skips the override below and appends, so the ellipse
        // becomes the last child.
        super.addView(ellipseView, -1, generateDefaultLayoutParams());
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // An append (index < 0) of any other child goes in just before the ellipse, keeping the
        // ellipse last; explicit indexes are left as given.
        if (child != mEllipseView && index < 0 && mEllipseView != null && mEllipseView.getParent() == this) {
            index = getChildCount() - 1;
        }
        super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (mEllipseView != null) {
            // The ellipse is added back after clearing, so it survives when the tags are replaced.
            super.addView(mEllipseView, -1, generateDefaultLayoutParams());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, every child fits on the first line.
            width = Integer.MAX_VALUE;
        }
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        // place uses the ellipse width measured above for its previous count; the ellipse is then
        // remeasured with the new hidden count, and the place call in onLayout uses that newer
        // width.
        int height = place(width, false);
        if (mEllipseView != null && mEllipseView.getParent() == this) {
            mEllipseView.setCount(mHidden);
            measureChild(mEllipseView, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Places the children (when layout is set) and returns the height used. A child fits on the
     * last line only if the ellipse view still fits after it, unless it is the last child.
     */
    private int place(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int line = 1;
        int lineHeight = 0;
        // Only the real children are placed here; the ellipse, when attached as the last child, is
        // left out of the count.
        int tags = mEllipseView != null && mEllipseView.getParent() == this ? getChildCount() - 1 : getChildCount();
        int ellipseWidth = mEllipseView == null ? 0 : mEllipseView.getMeasuredWidth();
        int hidden = 0;
        for (int i = 0; i < tags; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Once one child is hidden, every later visible child is hidden and counted too, so
            // the children shown stay in order; GONE children are never counted.
            if (hidden > 0 || child.getVisibility() == GONE) {
                hidden += child.getVisibility() == GONE ? 0 : 1;
                hide(child, layout);
                continue;
            }
            // A child wraps only if the row already holds something, so a child wider than the row
            // still gets a row of its own.
            if (x + w > right && x > getPaddingLeft()) {
                line++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            boolean last = i == tags - 1;
            if (line > mMaxLines || (line == mMaxLines && !last && x + w + ellipseWidth > right)) {
                hidden++;
                hide(child, layout);
                continue;
            }
            if (layout) {
                child.layout(x, y, x + w, y + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        if (mEllipseView != null && mEllipseView.getParent() == this) {
            if (hidden > 0) {
                if (layout) {
                    mEllipseView.layout(x, y, x + ellipseWidth, y + mEllipseView.getMeasuredHeight());
                }
                lineHeight = Math.max(lineHeight, mEllipseView.getMeasuredHeight());
            } else {
                hide(mEllipseView, layout);
            }
        }
        mHidden = hidden;
        // The height leaves out the top padding; onMeasure adds both paddings back.
        return y + lineHeight - getPaddingTop();
    }

    private static void hide(View child, boolean layout) {
        if (layout) {
            // Zero-size bounds at the origin keep a hidden child from showing.
            child.layout(0, 0, 0, 0);
        }
    }
}
