package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.SimpleAdapter;

import com.selbero.azimov.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of the game as the game server gives it: a label and its challenges (title, points,
 * done). Its page lists the challenges.
 */
public class GameTab {

    private static final String ARG_ITEMS = "items";

    private final String mLabel;
    private final JSONArray mItems;

    public GameTab(String label, JSONArray items) {
        mLabel = label;
        mItems = items;
    }

    public String getLabel() {
        return mLabel;
    }

    public Fragment instantiateTabFragment() {
        Fragment page = new Page_F();
        Bundle args = new Bundle();
        args.putString(ARG_ITEMS, mItems.toString());
        page.setArguments(args);
        return page;
    }

    /**
     * The page of a tab: each challenge's title, and its points, marked when done.
     */
    public static class Page_F extends ListFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            List<Map<String, String>> rows = new ArrayList<>();
            try {
                JSONArray items = new JSONArray(getArguments().getString(ARG_ITEMS));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    row.put("title", item.optString("title"));
                    row.put("points", getString(item.optBoolean("done") ? R.string.game_item_done : R.string.game_item_points,
                            item.optInt("points")));
                    rows.add(row);
                }
            } catch (JSONException e) {
                // a page of no rows
            }
            setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                    new String[]{"title", "points"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
