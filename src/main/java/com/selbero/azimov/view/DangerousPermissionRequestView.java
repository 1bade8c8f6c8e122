package com.selbero.azimov.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * A bar at the bottom of a screen that explains why the app needs a permission, with a button
 * that asks for it again and one that closes the bar. It goes into the screen's view tagged
 * "bottom_alert_holder" (ViewUtil.findFragmentViewHolder); one bar per request code.
 */
public class DangerousPermissionRequestView extends LinearLayout {

    private final ViewGroup mHolder;
    private final int mRequestCode;
    private View.OnClickListener mActionListener;

    private DangerousPermissionRequestView(Activity activity, ViewGroup holder, String message,
            int requestCode) {
        super(activity);
        mHolder = holder;
        mRequestCode = requestCode;
        LayoutInflater.from(activity).inflate(R.layout.view_dangerous_permission_request, this, true);
        ((TextView) findViewById(R.id.permission_message)).setText(message);
        findViewById(R.id.permission_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mActionListener != null) {
                    mActionListener.onClick(v);
                }
            }
        });
        findViewById(R.id.permission_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A bar with this message for the screen whose holder is given (null when the screen has
     * none: show() then fails).
     */
    public static DangerousPermissionRequestView make(ViewGroup holder, String message,
            Activity activity, int requestCode) {
        return new DangerousPermissionRequestView(activity, holder, message, requestCode);
    }

    /** What the "allow" button does, after the bar closes. */
    public DangerousPermissionRequestView setActionListener(View.OnClickListener listener) {
        mActionListener = listener;
        return this;
    }

    /**
     * Adds the bar at the bottom of the holder, in place of an earlier bar for the same request
     * code. False when there is no holder to show it in.
     */
    public boolean show() {
        if (mHolder == null) {
            return false;
        }
        for (int i = mHolder.getChildCount() - 1; i >= 0; i--) {
            View child = mHolder.getChildAt(i);
            if (child instanceof DangerousPermissionRequestView
                    && ((DangerousPermissionRequestView) child).mRequestCode == mRequestCode) {
                mHolder.removeViewAt(i);
            }
        }
        mHolder.addView(this, bottomLayoutParams(mHolder));
        return true;
    }

    /** Removes the bar from the screen. */
    public void dismiss() {
        if (getParent() == mHolder && mHolder != null) {
            mHolder.removeView(this);
        }
    }

    private static ViewGroup.LayoutParams bottomLayoutParams(ViewGroup holder) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (holder instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
        }
        if (holder instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            return params;
        }
        // a LinearLayout or another group: the bar is added last
        return new ViewGroup.MarginLayoutParams(width, height);
    }
}
