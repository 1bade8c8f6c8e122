package com.selbero.azimov.otto;

/**
 * Bus event: the leads changed (a lead sync finished), so lists of leads reload.
 */
public class BadgeUpdate {
}
