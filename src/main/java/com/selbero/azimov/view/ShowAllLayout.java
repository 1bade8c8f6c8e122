package com.selbero.azimov.view;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * The view that displays the first items of a list and a "Show all" link
 * to expand or collapse the rest
 */
public class ShowAllLayout extends LinearLayout {
	private boolean mIsExpanded = false;
	private int mThreshold;
	private int mIndexStartShow;
	private TextView mTxtLabel;
	private ImageView mImgArrow;
	private int mTotalCount;
	private ShowMoreViewCreator mViewCreator;

	public ShowAllLayout(Context context) {
		super(context);

		// Number of items visible while collapsed; 3 unless configured.
		mThreshold = Settings.getInt("CONFIG_list_show_more_threshold", 3);
	}

	public int getThreshold() {
		return mThreshold;
	}

	/**
	 * Requires setViewCreator first. Adds up to mThreshold items starting at indexStartShow, with
	 * a divider between items but none after the last. When more items exist, it then adds a
	 * divider and the show-all row. With threshold 3 and totalCount 10 that is 5 children plus 2,
	 * so 7. Calling it again appends another set.
	 */
	public void init(int indexStartShow, int totalCount) {
		mIndexStartShow = indexStartShow;
		mTotalCount = totalCount;
		
		for (int i = 0; i < Math.min(mThreshold, totalCount); i++) {
			View view = mViewCreator.createView(indexStartShow + i, this);
			addView(view);

			//create dividers
			if(i < Math.min(mThreshold, totalCount) - 1){
				View divider = mViewCreator.createDivider();
				addView(divider);
			}
		}

		boolean hasMore = totalCount > mThreshold;

		// The row, label and arrow exist only here, and toggle is reachable only through the row's
		// click.
		if (hasMore) {
			View divider = mViewCreator.createDivider();
			addView(divider);
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.row_showall, this, false);
			mTxtLabel = (TextView) view.findViewById(R.id.label);
			mImgArrow = (ImageView) view.findViewById(R.id.image);
			addView(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggle();
				}
			});
			//set drawable bg
			Reflect.setViewBackgroundDrawable(view, Theme.getDrawableSelector(Controller.getInstance(), R.drawable.details_row_bg));
		}
	}

	private void toggle() {
		if (!mIsExpanded)
			expand();
		else
			collapse();

		mIsExpanded = !mIsExpanded;
	}

	/**
	 * Leading items 0 to mIndexStartShow-1 go in at i*2, each followed by its divider, so they
	 * land ahead of the initial window. Trailing items go in just before the show-all row, each
	 * followed by a divider.
	 */
	private void expand() {
		//the label is updated first, the remaining items may be added with a little delay
		mTxtLabel.setText(R.string.show_less);
		mImgArrow.setImageResource(R.drawable.showall_uparrow);

		// With more than 30 items a loading dialog is shown, and the items are added after 500 ms
		// instead of at once.
		boolean showWait = mTotalCount > 30;
		
		final DialogFragment fragment = showWait ? 
				DialogController.showLoadingDialog(): null;
		
		final boolean dialogWasShown = showWait;
		final Runnable addItems = new Runnable() {
			@Override
			public void run() {

				for (int i = 0; i < mIndexStartShow; i++) {
					View view = mViewCreator.createView(i, ShowAllLayout.this);

					//add to the begining of the linear layout
					addView(view, i * 2);

					//create divider
					View divider = mViewCreator.createDivider();

					//add divider
					addView(divider, i * 2 + 1);
				}

				//end
				for (int i = mIndexStartShow + mThreshold; i < mTotalCount; i++) {
					View view = mViewCreator.createView(i, ShowAllLayout.this);

					//add to the end
					addView(view, getChildCount() - 1);

					//create divider
					View divider = mViewCreator.createDivider();

					//add divider
					addView(divider, getChildCount() - 1);
				}

				if(dialogWasShown && fragment != null)
					fragment.dismiss();
			}
		};

		//with the loading dialog shown, the items are added after a short delay
		if(showWait)
			postDelayed(addItems, 500);
		else
			addItems.run();
	}

	/**
	 * Undoes expand by position. For each leading item it removes two children (item and divider)
	 * from the front. For each trailing item it removes the two children before the show-all row.
	 * With indexStartShow 2, threshold 3 and totalCount 10, that removes 4 at the front and 10 at
	 * the end.
	 */
	private void collapse() {
		mTxtLabel.setText(R.string.show_all);
		mImgArrow.setImageResource(R.drawable.showall_downarrow);

		for (int i = 0; i < mIndexStartShow; i++) {
			removeViewAt(0);
			removeViewAt(0);
		}

		//end
		for (int i = mIndexStartShow + mThreshold; i < mTotalCount; i++) {
			removeViewAt(getChildCount() - 2);
			removeViewAt(getChildCount() - 2);
		}
	}

	public void setViewCreator(ShowMoreViewCreator creator) {
		mViewCreator = creator;
	}

}
