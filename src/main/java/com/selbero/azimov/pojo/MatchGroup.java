package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Match;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the matches list: up to MAX matches of the same kind (the object's type).
 */
public class MatchGroup {

    public static final int MAX = 2;

    private final List<Match> mMatches = new ArrayList<>();

    /** False when the row is full or the match is of another kind than the row's. */
    public boolean add(Match match) {
        if (mMatches.size() >= MAX || (!mMatches.isEmpty() && !kind(mMatches.get(0)).equals(kind(match)))) {
            return false;
        }
        return mMatches.add(match);
    }

    public int size() {
        return mMatches.size();
    }

    public Match get(int position) {
        return mMatches.get(position);
    }

    private static String kind(Match match) {
        return match.getDataObject() == null ? "" : match.getDataObject().getType();
    }
}
