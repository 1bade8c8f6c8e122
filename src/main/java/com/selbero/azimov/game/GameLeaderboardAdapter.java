/*
 * Feeds leaderboard rows to an Android list view using the platform's two-line layout. The first
 * line shows "rank. name" and the second shows the points as a formatted string. setLeaders only
 * swaps the backing list, so the view redraws after the caller notifies the adapter of the change.
 */
package com.selbero.azimov.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the leaderboard: rank and name, then the points.
 */
public class GameLeaderboardAdapter extends BaseAdapter {

    private ArrayList<GameLeader> mLeaders;

    public GameLeaderboardAdapter(ArrayList<GameLeader> leaders) {
        mLeaders = leaders;
    }

    public List<GameLeader> getLeaders() {
        return mLeaders;
    }

    public void setLeaders(ArrayList<GameLeader> leaders) {
        mLeaders = leaders;
    }

    @Override
    public int getCount() {
        return mLeaders.size();
    }

    @Override
    public GameLeader getItem(int position) {
        return mLeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The attendee serial serves as the row's id, so two rows with the same serial share an
        // id.
        return getItem(position).getAttendeeSerial();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row always comes from the same simple_list_item_2 layout, so text1 and text2
        // are present.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // For example, rank 3 shows as "3. " followed by the name.
        GameLeader leader = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(leader.getRank() + ". " + leader.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                parent.getContext().getString(R.string.game_item_points, leader.getPoints()));
        return row;
    }
}
