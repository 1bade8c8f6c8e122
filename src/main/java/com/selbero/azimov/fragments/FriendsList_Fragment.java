/*
 * Lists friends who share their schedule, or an activation page when sharing is off, and redoes
 * that choice whenever an OnShareMyScheduleStatusChanged event arrives on the bus. initFriendsList
 * builds a MergeAdapter from an optional disable toggle with a separator, the friend cursor
 * adapter and a hidden empty-view adapter. It then shows a progress view until loader 0 delivers a
 * cursor. The loader starts once for local data and restarts after a successful sync. A numeric
 * serial in the navigation arguments narrows the list to friends tied to that event.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.BottomBarView;

/**
 * A Fragment that lists the friends who share their schedule.
 */
public class FriendsList_Fragment extends AzimovList_F {

    /**
     * The disable toggle in addHeaders posts this event on success. Re-running initDataset
     * rebuilds either the list or the activation page.
     */
    @Subscribe
    public void onShareMyScheduleStatusChanged(IShareScheduleSource.OnShareMyScheduleStatusChanged event) {
        initDataset();
    }

    /**
     * True asks the base class to register this fragment on the bus around resume and pause;
     * onDestroyView unregisters it again.
     */
    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    private EmptyViewAdapter mEmptyViewAdapter;
    protected FriendAdapter mFriendAdapter;
    /**
     * Event serial from navigation, -1 when absent. Only values above 0 select the per-event
     * loader.
     */
    private long mEventSerial;
    /**
     * A fresh marker for each created view, attached to the invite bar item and passed to
     * removeView before each add.
     */
    private Object tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tag = new Object();
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    protected void initDataset() {
        if (Product.getInstance().getShareScheduleSource().isEnabled()) {
            initFriendsList();
        } else {
            initActivation();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Otto throws IllegalArgumentException for an object that is not registered, such as
            // one already unregistered on pause; that case is ignored.
            BusProvider.getInstance().unregister(this);
        } catch(IllegalArgumentException e) {}
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Nav nav = getNavFromArgs();
        mEventSerial = -1;

        if (nav != null) {
            String serialString = nav.getSerial();
            if (!TextUtils.isEmpty(serialString)) {
                // A non-numeric serial throws NumberFormatException.
                mEventSerial = Long.parseLong(serialString);
            }
        }
    }

    /**
     * Shown while the loader runs; showList reverses it in onLoadFinished.
     */
    private void hideList() {
        ((ListView) getView().findViewById(android.R.id.list)).setVisibility(View.GONE);
        getView().findViewById(R.id.empty_progress).setVisibility(View.VISIBLE);
    }

    private void showList() {
        ((ListView) getView().findViewById(android.R.id.list)).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
    }

    private void initActivation() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.content_layout).setVisibility(View.GONE);
            view.findViewById(R.id.activate).setVisibility(View.VISIBLE);

            // The screen's own fragment manager, so the page goes (and stops listening for
            // logins) with the screen.
            FragmentManager fm = getChildFragmentManager();
            // Each call replaces whatever is in the activate container with a new activation
            // fragment.
            fm.beginTransaction().replace(R.id.activate, new ShareMyScheduleActivate_F()).commit();
        }
    }

    private void initFriendsList() {
        View view = getView();
        if (view != null) {

            // Switching to the list hides the activate container and drops its views.
            ViewGroup activateView = (ViewGroup) view.findViewById(R.id.activate);
            activateView.setVisibility(View.GONE);
            activateView.removeAllViews();

            view.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

            MergeAdapter adapter = new MergeAdapter();

            // The invite action stays off unless this setting is true.
            if (Settings.getBoolean("CONFIG_share_my_schedule_enable_invite", false)) {
                addInviteFriendsBottomAction();
            }

            // Must run before mFriendAdapter is added below. Headers go in first so they sit above
            // the friends, and the empty view goes in last.
            initAdapter();

            addHeaders(adapter);

            adapter.addAdapter(mFriendAdapter);

            // add the empty view
            mEmptyViewAdapter = new EmptyViewAdapter(getEmptyText());
            // Stays hidden until a load finishes with no rows.
            mEmptyViewAdapter.hide();
            adapter.addAdapter(mEmptyViewAdapter);

            setListAdapter(adapter);

            // hide the list
            hideList();

            // launch the loader
            launchLoader();

            // The list first shows local data from the loader. A successful sync restarts the
            // loader on the UI thread to pick up new rows; a failed or null result leaves the
            // local data in place.
            Product.getInstance().getShareScheduleSource().sync(new OnFinishListenerWithErrorMsg() {
                @Override
                public void onFinish(Boolean success, String error) {
                    if(success != null && success) {
                        Util.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                launchLoader();
                            }
                        });
                    }
                }
            });
        }

    }

    protected void addInviteFriendsBottomAction() {
        // The item carrying this view's tag is removed before it is added again under the same
        // tag.
        BottomBarView bbv = BottomBarUtil.getBottomBar(getView(), R.id.bbv_bottom_bar);
        bbv.style();
        bbv.removeView(tag);

        String text = getString(R.string.bottom_invite_friends);
        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(text, null).onClickListener(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    Product.getInstance().getShareScheduleSource().inviteFriendsToShare(activity);
                }
            }
        }).addTag(tag).addToBar(bbv);
        builder.build();
    }

    protected void addHeaders(MergeAdapter adapter) {
        Activity activity = getActivity();

        // The toggle header appears only when the source allows disabling and the fragment is
        // attached.
        if (Product.getInstance().getShareScheduleSource().canUserDisable() && activity != null) {

            View toggleView = activity.getLayoutInflater().inflate(ShareMyScheduleResourceUtil.getResourceId("layout", "share_my_sched_toggle"), null);
            Button btnSwitchOff = (Button) toggleView.findViewById(R.id.share_my_sched_toggle_btn);
            btnSwitchOff.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Nothing happens without a connection.
                    if (NetworkUtil.internetConnectedOrCrouton(activity)) {
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(Controller.getContext().getString(R.string.loading));
                        // The non-cancelable spinner blocks the UI until disable reports back, and
                        // it is dismissed on both outcomes.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        Product.getInstance().getShareScheduleSource().disable(new OnFinishListenerWithErrorMsg() {
                            @Override
                            public void onFinish(Boolean success, String error) {
                                progressDialog.dismiss();
                                if (success != null && success) {
                                    Util.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Status false; this fragment's own subscriber then
                                            // re-runs initDataset.
                                            BusProvider.getInstance().post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(false));
                                        }
                                    });
                                } else {
                                    ViewUtil.displayAlertMsgOnUI(R.string.generic_error_msg);
                                }
                            }
                        });
                    }
                }
            });

            adapter.addView(toggleView);
            adapter.addView(ViewUtil.makeListSeparatorItem(activity));
        }
    }

    protected String getEmptyText() {
        return Product.getInstance().getShareScheduleSource().getEmptyFriendListText();
    }

    protected void initAdapter() {
        mFriendAdapter = new FriendAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Friend details default to on. When on, the Friend stored in the row view's tag
                // decides where the click leads.
                if (Settings.getBoolean("CONFIG_share_my_schedule_enable_friend_details", true)) {
                    Friend friend = (Friend) v.getTag();
                    if (Settings.getBoolean("CONFIG_share_my_schedule_link_to_attendee", false)) {
                        // The attendee is looked up by the friend's social id; no match means the
                        // click does nothing.
                        Attendee a = ShareMyScheduleStore.getInstance().getAttendeeFromSocialId(friend.id);
                        if (a != null) {
                            a.openDetails();
                        }
                    } else {
                        // Otherwise the friend screen opens with the friend id as its serial.
                        Nav nav = new Nav("/friend");
                        nav.setSerial(friend.id);
                        ReplaceInfoUtil.post(nav);
                    }
                }
            }
        });
    }

    private void launchLoader() {
        // restartLoader drops any running load for id 0, so both the initial call and the
        // post-sync call run a fresh query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A serial of 0 or -1 falls through to all friends who share.
        if (mEventSerial > 0) {
            return ShareMyScheduleStore.getInstance().getFriendsByEventCursorLoader(getActivity(), mEventSerial);
        }
        return ShareMyScheduleStore.getInstance().getFriendsWhoShareCursorLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // nothing todo
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swap cursor
        mFriendAdapter.swapCursor(cursor);
        // The cursor is swapped in first. Then the empty view is toggled and the progress view
        // hidden, before the base class handles the load.
        toggleEmptyView(cursor);

        // show the list
        showList();

        super.onLoadFinished(cursorLoader, cursor);
    }

    private void toggleEmptyView(Cursor cursor) {
        // A null cursor or zero rows shows the empty message. mEmptyViewAdapter is null only
        // before initFriendsList has run.
        if (cursor != null && cursor.getCount() > 0) {
            if (mEmptyViewAdapter != null) {
                mEmptyViewAdapter.hide();
            }
        } else {
            if (mEmptyViewAdapter != null) {
                mEmptyViewAdapter.show();
            }
        }
    }
}
