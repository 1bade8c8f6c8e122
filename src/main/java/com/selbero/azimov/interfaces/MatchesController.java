package com.selbero.azimov.interfaces;

import org.json.JSONArray;

import java.util.Collection;
import java.util.List;

/**
 * The user's matches: read from the matches API's answer or from the local copy, kept locally,
 * some hidden by the user.
 */
public interface MatchesController {

    void createMatchesFromJSON(JSONArray json);

    void saveMatchesLocally();

    void createMatchesFromLocalCache();

    Collection<Match> getMatches();

    /** Hides the matches: they are removed and stay away from later downloads. */
    void deleteMatches(List<Match> matches);
}
