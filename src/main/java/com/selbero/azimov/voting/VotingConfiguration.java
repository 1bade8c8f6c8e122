package com.selbero.azimov.voting;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * Voting mode, from the settings: when on, favoriting an object of the voting display type is a
 * vote, and only the votes are synced (list "vote_list").
 */
public class VotingConfiguration {

    public static final String SETTING_ENABLED = "CONFIG_voting_enabled";
    public static final String SETTING_DETAILS_DISPLAY_TYPE = "CONFIG_voting_details_display_type";

    /**
     * On when the setting says so and a voting display type is given.
     */
    public boolean isVotingEnabled() {
        return Settings.getBoolean(SETTING_ENABLED, false) && !TextUtils.isEmpty(getVotingDetailsDisplayType());
    }

    /**
     * @return the details display type of the objects one votes for, "" when none
     */
    public String getVotingDetailsDisplayType() {
        return Settings.getString(SETTING_DETAILS_DISPLAY_TYPE, "");
    }
}
