/*
 * Lists friends who don't share their schedule, and tapping a row invites that friend to share. It
 * reuses FriendsList_Fragment, replacing its adapter, empty text and loader, dropping the list
 * headers and hiding the bottom bar.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.view.BottomBarView;

public class InviteFriends_Fragment extends FriendsList_Fragment {

	@Override
	protected void initAdapter(){
		mFriendAdapter = new FriendAdapter(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each clicked view must carry its Friend as the tag; the invite goes through the
				// product's share-schedule source.
				Friend f = (Friend)v.getTag();
				Product.getInstance().getShareScheduleSource().inviteFriendToShare(getActivity(),f);
			}
		});
	}

	@Override
	protected void addHeaders(MergeAdapter adapter){}

	@Override
	protected String getEmptyText() {
		return ShareMyScheduleResourceUtil.getString("share_my_sched_all_friends");
	}

	// ------------------------------------------------------------------------
	//								cursor
	// ------------------------------------------------------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader returns only friends who don't share, which fills this list.
		return ShareMyScheduleStore.getInstance().getFriendsWhoDontShareCursorLoader(getActivity());
	}

	@Override
	protected void addInviteFriendsBottomAction() {
		// The bottom bar is hidden when it exists; a missing bar is ignored.
		BottomBarView bottomBar = BottomBarUtil.getBottomBar(getView(), R.id.bbv_bottom_bar);
		if(bottomBar != null) {
			bottomBar.setVisibility(View.GONE);
		}
	}

}
