package com.selbero.azimov.interfaces;

/**
 * What hosts a video list: told the URL of the video the user picked.
 */
public interface OnYoutubeVideoSelectedListener {
    void onYoutubeVideoSelected(String url);
}
