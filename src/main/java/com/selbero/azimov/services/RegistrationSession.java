package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * Registration state of a session (an event that needs registration), as shown on its row.
 */
public class RegistrationSession {

    /**
     * How a session's registration is shown; rightDrawable is the badge at the row's right, null
     * for none.
     */
    public static class RegistrationStatus {
        public Drawable rightDrawable;

        public RegistrationStatus() {
        }
    }
}
