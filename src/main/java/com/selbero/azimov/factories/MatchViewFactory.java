package com.selbero.azimov.factories;

import android.app.Activity;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.MatchView;

/**
 * Makes the view of one match on the matches screen of the nav.
 */
public class MatchViewFactory {

    private final Activity mActivity;
    private final Nav mNav;

    public MatchViewFactory(Activity activity, Nav nav) {
        mActivity = activity;
        mNav = nav;
    }

    public MatchView createView(Match match) {
        return new MatchView(mActivity, match, mNav);
    }
}
