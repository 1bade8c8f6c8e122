package com.selbero.azimov.interfaces;

/**
 * Binds a row's view: buildView at once, loadNoFling once the list stops flinging (the slow
 * parts, such as pictures).
 */
public interface ViewCreator {

    void buildView();

    void loadNoFling();
}
