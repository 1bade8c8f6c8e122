/*
 * Lists the events that currently have live polls. onCreate restores any saved serials and then
 * asks SessionLiveApi for the session ids that have polls. The callback maps each id to a local
 * object, keeps the serials of those that are Event objects, and restarts the loader on the UI
 * thread. The loader then queries exactly those serials ordered by start time, sub-events
 * included. Tapping a row opens the event's details on its session-live-polls tab. The list has no
 * header and no scroll indexer.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.DetailsDisplayTab;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;

public class EventsWithPollList_Fragment extends EventList_Activity_Fragment {

	private static final String ARG_SERIALS_EVENTS_WITH_POLL = "ARG_SERIALS_EVENTS_WITH_POLL";
	
	/**
	 * This list is shared between the server callback, which clears and refills it,
	 * onCreateLoader, which reads it, and the saved instance state.
	 */
	private ArrayList<Long> mSerialsOfEventsWithPoll = new ArrayList<Long>();
			
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader;
		// An empty list gets an empty loader instead of a query over no serials, for example
		// before the server answers or after it fails.
		if (mSerialsOfEventsWithPoll.isEmpty()) {
			loader = SqlCursorLoader.emptyLoader(getApplicationContext());
		} else {
			loader = new EventsQueryBuilder()
			.withEventSerialsIn(mSerialsOfEventsWithPoll)
			.withOrderBy("event.time_start")
			.withIncludeSubEvents(true).getSqlCursorLoader();
		}
		return loader;
	}
	
	@Override
	protected void openEventDetails(View view, long eventSerial) {
		Event ev = new Event(eventSerial);
		Nav eventNav = new Nav(ev);
		// This looks up the serial of the event's details tab whose style is SESSION_LIVE_POLLS.
		// It is put into the Nav so the details screen opens on that tab.
		long pollTabSerial = DetailsDisplayTab.getSerialByStyle(ev, DetailsDisplay.EStyle.SESSION_LIVE_POLLS);
		eventNav.setTab(Long.toString(pollTabSerial));
		ReplaceInfoUtil.post(eventNav);
	}
	
	@Override
	protected void initHeader() {
		// no header
	}
	
	@Override
	protected Boolean isScrollAlphaIndexEnabled() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored serials fill the list only until the server callback below clears and replaces
		// them.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARG_SERIALS_EVENTS_WITH_POLL)) {
				long[] idsOfEventWithPoll = savedInstanceState.getLongArray(ARG_SERIALS_EVENTS_WITH_POLL);
				mSerialsOfEventsWithPoll = ArrayUtil.convertArrayLongPrimitiveToArrayListLong(idsOfEventWithPoll);
			}
		}
		// The server request runs on every create, including after a restore.
		getListOfEventsFromServer();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Bundle stores long[] rather than a List, so the serials are converted here and converted
		// back in onCreate.
		long[] idsOfEventWithPoll = ArrayUtil.convertArrayListLongToArrayLongPrimitive(mSerialsOfEventsWithPoll);
		outState.putLongArray(ARG_SERIALS_EVENTS_WITH_POLL, idsOfEventWithPoll);
		super.onSaveInstanceState(outState);
	}
	
	private void getListOfEventsFromServer() {
		SessionLiveApi.getInstance().getSessionsWithPoll(new OnFinishResultListener<ArrayList<String>>() {

			@Override
			public void onFinish(Boolean success, ArrayList<String> liveSessionsIds) {
				// The list is cleared before the success check, so a failed or null result leaves
				// the list empty.
				mSerialsOfEventsWithPoll.clear();
				if (success != null && success && liveSessionsIds != null) {
					for (String id : liveSessionsIds) {
						DataObject dataObject = SessionLiveApi.getDataObjectBySessionId(id);
						// Ids that map to anything other than an Event are skipped.
						if (dataObject instanceof Event) {
							mSerialsOfEventsWithPoll.add((long) dataObject.serial());
						}
					}
				}
				// The loader restart is sent through the UI thread so the query is rebuilt from
				// the updated serial list.
				Util.runOnUiThread(EventsWithPollList_Fragment.this, new Runnable() {
					
					@Override
					public void run() {
						initLoader();
					}
				});
			}
		});
	}
}
