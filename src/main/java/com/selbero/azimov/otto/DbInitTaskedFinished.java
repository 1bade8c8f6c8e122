package com.selbero.azimov.otto;

/**
 * Bus event posted once a content database is open and every cache has been reset for it.
 */
public class DbInitTaskedFinished {

    public DbInitTaskedFinished() {
    }
}
