/*
 * Supplies the game screen's pager pages. A logged-in attendee who has not opted out of the
 * attendee list gets one page per GameTab. Anyone else gets a single fallback page: the
 * no-permission screen when opted out, otherwise the login intro. Each method checks AttendeeApi
 * again, so the count, pages and titles follow the current login state.
 */
package com.selbero.azimov.game;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

/**
 * Game Pager adapter  knows which fragment should be used for the selected tab.
 */
public class GameTabsPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<GameTab> mTabs;

	public GameTabsPagerAdapter(FragmentManager fm, ArrayList<GameTab> pTabs) {
		super(fm);
		mTabs = pTabs;
	}

	@Override
	public int getCount() {
		// Example: logged in and not opted out with three tabs gives 3; logged out or opted out
		// gives 1.
		if(isLoggedIn()
				&& !AttendeeApi.getInstance().hasAttendeeListOptOut()){
			return mTabs.size();
		}
		return 1;
	}

	private boolean isLoggedIn() {
		return AttendeeApi.getInstance().isLoggedIn();
	}

	@Override
	public Fragment getItem(int pPosition) {
		// As in getCount, an attendee who opted out gets the single fallback page.
		if(isLoggedIn() && !AttendeeApi.getInstance().hasAttendeeListOptOut() && !mTabs.isEmpty()) {
			return mTabs.get(pPosition).instantiateTabFragment();
		}
		return AttendeeApi.getInstance().hasAttendeeListOptOut() ? new GameNoPermissions_F() : new GameIntroLogin_F();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final String tabTitle; 
		if(isLoggedIn() && !AttendeeApi.getInstance().hasAttendeeListOptOut() && !mTabs.isEmpty()) {
			tabTitle = mTabs.get(position).getLabel();
		}
		else{
			// The single fallback page has an empty title.
			tabTitle = "";
		}
		return tabTitle;
	}

	public void setTabs(ArrayList<GameTab> tabs) {
		// Replaces the list without notifying the pager, so the caller must call
		// notifyDataSetChanged before the new count and pages are read.
		this.mTabs = tabs;
	}
}
