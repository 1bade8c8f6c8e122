package com.selbero.azimov.enums;

/**
 * Where a screen fragment sits in the dual-panel host: the list side (master), the details side
 * (slave), or on its own (independent).
 */
public enum FragmentPlacement {
    INDEPENDENT,
    MASTER,
    SLAVE
}
