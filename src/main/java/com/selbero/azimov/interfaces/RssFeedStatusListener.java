package com.selbero.azimov.interfaces;

/**
 * What hosts a feed list: told when its feed starts and ends loading.
 */
public interface RssFeedStatusListener {
    void onRssFeedStartedLoading();

    void onRssFeedFinishedLoading();
}
