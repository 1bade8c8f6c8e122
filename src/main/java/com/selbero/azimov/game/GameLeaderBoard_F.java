/*
 * Lists the game leaderboard with the game header above it, and posts the attendee behind a row
 * when that row is tapped. Rows come from GameApi in initDataset and are replaced whenever an
 * OnLeaderboardUpdated event arrives. Taps are acted on only while an attendee database is
 * attached and the list permission is held. That flag is recomputed when OnAttendeeDbReady fires.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

/**
 * The ordered list of user points
 */
public class GameLeaderBoard_F extends AzimovList_F {

    private GameLeaderboardAdapter mLeaderboardAdapter;
    /**
     * Cached result of hasAttendeeDb, checked on every row tap. It starts false until
     * onViewCreated computes it.
     */
    private boolean mAttendeeDbAvaliable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add the header
        final Fragment lHeaderF = new GameHeader_F();
        // A new GameHeader_F replaces whatever is in the header container each time the view is
        // created.
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, lHeaderF).commit();

        // Get the attendee db availability
        mAttendeeDbAvaliable = hasAttendeeDb();

        // registered with each view, as onDestroyView unregisters
        BusProvider.register(this);
    }

    /**
     * Do we have an attendee database?
     *
     * @return the status of database being avaliable for the current app
     */
    private boolean hasAttendeeDb() {
        // Both conditions are required: an attached database without attendee list permission
        // still turns row taps off.
        return AttendeeApi.getInstance().isDBAttached() &&
                AttendeeApi.getInstance().hasAttendeeListPermission();
    }

    @Subscribe
    public void onAttendeeDBDownload(AttendeeApi.OnAttendeeDbReady pEvent) {
        mAttendeeDbAvaliable = hasAttendeeDb();
    }

    @Override
    protected void initDataset() {
        final ArrayList<GameLeader> lLeaderList = GameApi.getInstance().getLeaderboard();

        mLeaderboardAdapter = new GameLeaderboardAdapter(lLeaderList);
        setListAdapter(mLeaderboardAdapter);

        // Set click on row
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mAttendeeDbAvaliable) {
                    // position indexes the adapter's current leader list, so it follows the latest
                    // setLeaders call.
                    final GameLeader lGameLeader = mLeaderboardAdapter.getLeaders()
                            .get(position);
                    // Only the serial is carried over into a new Attendee, which is then posted
                    // through ReplaceInfoUtil.
                    final Attendee lAttendee = new Attendee(lGameLeader.getAttendeeSerial());

                    ReplaceInfoUtil.post(lAttendee);
                }
            }
        });
    }

    /**
     * Update the list when needed to the latest data
     */
    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated pEvent) {
        // Updates that arrive before initDataset has built the adapter are dropped; the adapter
        // then starts from GameApi's list.
        if (mLeaderboardAdapter != null) {
            mLeaderboardAdapter.setLeaders(pEvent.getLeaders());
            mLeaderboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * FRAGMENT LIFECYCLE
     */
    @Override
    public void onDestroyView() {
        // Leaves the bus before the superclass tears the view down, matching the registration in
        // onViewCreated.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

}
