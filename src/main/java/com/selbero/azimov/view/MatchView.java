/*
 * Builds a vertical two-line row for one Match: a title, then a reason line made from the match's
 * tag serials, or the matched object's subtitle when it has none. The Nav is read only by onClick,
 * to label the analytics event sent before the object's details open. setActivated swaps the
 * background between light grey and transparent so that a selected row stands out.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One match: the matched object's name and why it matches (the shared tags); a click opens the
 * object's page, and the view is shaded while selected (activated).
 */
public class MatchView extends LinearLayout implements View.OnClickListener {

    private final Match mMatch;
    private final Nav mNav;

    public MatchView(Context context, Match match, Nav nav) {
        super(context);
        mMatch = match;
        mNav = nav;
        setOrientation(VERTICAL);
        int padding = Util.dpToPixel(8);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(match.getTitle());
        TextView reason = new TextView(context);
        List<String> names = new ArrayList<>();
        // Each serial becomes a TagImpl only so that its display name can be read; the names keep
        // the order of the serials.
        for (String serial : match.getSerials()) {
            names.add(new TagImpl(serial).getName());
        }
        // Two serials whose tags are named Design and Java give "Design, Java". With no serials,
        // the subtitle of the match's object is shown instead.
        reason.setText(names.isEmpty() ? match.getDataObject().subtitle() : TextUtils.join(", ", names));
        addView(title);
        addView(reason);
    }

    public Match getMatch() {
        return mMatch;
    }

    @Override
    public void onClick(View v) {
        // The event is tracked first, with the nav as the screen and the match title as its label.
        Analytics.getInstance().trackEvent(mNav, "Match Opened", mMatch.getTitle());
        mMatch.getDataObject().openDetails();
    }

    @Override
    public void setActivated(boolean activated) {
        // The super call keeps the activated state that selectors read; the background colour is
        // then set for both states.
        super.setActivated(activated);
        setBackgroundColor(activated ? Color.LTGRAY : Color.TRANSPARENT);
    }
}
