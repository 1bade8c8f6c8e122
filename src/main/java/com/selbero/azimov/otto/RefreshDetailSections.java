package com.selbero.azimov.otto;

/**
 * Bus event: the details pages shown read their object again.
 */
public class RefreshDetailSections {
}
