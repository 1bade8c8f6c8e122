package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

/**
 * The bus event of an alert for the user: its nav carries the message, the buttons and their
 * links (Nav's alert parameters). The host shows it; unhandled, it becomes a notification.
 */
public class AlertInfo {
    private final Nav mNav;

    public AlertInfo(Nav nav) {
        mNav = nav;
    }

    public Nav getNav() {
        return mNav;
    }
}
