package com.selbero.azimov.model;

/**
 * A banner ad: its picture, the name shown until (or instead of) the picture, and the deep link
 * a click opens.
 */
public interface IBanner {

    long getSerial();

    String getName();

    String getPictureUrl();

    String getLink();
}
