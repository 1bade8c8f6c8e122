/*
 * Shows the game rules as padded, scrollable text built in code, with the HTML read from the
 * setting SEMANTICS_game_rules.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.util.Util;

/**
 * The game's rules (Nav "/game_rules"): the HTML text of the setting SEMANTICS_game_rules.
 */
public class GameRules_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView rules = new TextView(getActivity());
        // The 16dp is turned into pixels, so the padding scales with screen density.
        int padding = Util.dpToPixel(16);
        rules.setPadding(padding, padding, padding, padding);
        // Html.fromHtml turns the markup into styled text, and no layout file is inflated.
        rules.setText(Html.fromHtml(Settings.getString("SEMANTICS_game_rules")));
        // The ScrollView takes the text as its single direct child so that long rules can scroll.
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(rules);
        return scroll;
    }
}
