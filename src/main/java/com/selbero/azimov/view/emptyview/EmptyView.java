/*
 * Keeps one child view per integer state in mViewMap and shows only the child of the current
 * state, setting every other child to GONE. During construction a hidden loading spinner is
 * inflated and registered as the loading state. The single-argument addView registers the
 * default-state view and detaches the previous default child. setState records the state and
 * updates visibility; a state with no registered view leaves every child hidden.
 */
package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EmptyView extends FrameLayout {

	public static final int STATE_DEFAULT = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = -1;

	private static final String TAG = EmptyView.class.getName();

	public Map<Integer, View> mViewMap = new HashMap<Integer, View>();
	private int mState;

	public EmptyView(Context context) {
		super(context);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View progressView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_progress, this, false);
		progressView.setVisibility(View.GONE);

		addView(STATE_LOADING, progressView);
	}

	@Override
	public void addView(View child) {
		if (child == null) {
			Log.w(TAG, "Ignoring empty view set");
			return;
		}

		// The old default view is detached first, so at most one default child stays attached
		// after this call.
		View stateView = mViewMap.get(STATE_DEFAULT);
		if (stateView != null)
			removeView(stateView);

		addView(STATE_DEFAULT, child);
	}

	public View getStateView(int state) {
		return mViewMap.get(state);
	}

	public void addView(int state, View child) {
		mViewMap.put(state, child);
		super.addView(child);
	}

	public void setState(int state) {
		mState = state;
		showStateHideTheRest();
	}

	private void showStateHideTheRest() {
		View stateView = mViewMap.get(mState);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.equals(stateView))
				stateView.setVisibility(VISIBLE);
			else
				child.setVisibility(GONE);
		}
	}

	public int getState() {
		return mState;
	}

}
