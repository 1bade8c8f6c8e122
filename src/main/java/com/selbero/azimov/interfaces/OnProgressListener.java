package com.selbero.azimov.interfaces;

/**
 * Progress of a transfer: bytes done and the total (0 or less when the total is unknown).
 */
public interface OnProgressListener {

    void onProgressChange(long completed, long total);
}
