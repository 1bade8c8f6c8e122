/*
 * Stand-in for the device camera that Play Services Vision's CameraSource reads (no camera on the
 * JVM): whoever plays the camera (a test, the start) hands frames to feed(), and every started
 * source passes them to its listener.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraSource {

    /** Receives each frame the camera takes. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private static final List<CameraSource> sStarted = new CopyOnWriteArrayList<>();

    private final FrameListener mListener;

    public CameraSource(FrameListener listener) {
        mListener = listener;
    }

    public void start() {
        sStarted.add(this);
    }

    public void stop() {
        sStarted.remove(this);
    }

    /** The camera takes this frame. */
    public static void feed(Bitmap frame) {
        for (CameraSource source : sStarted) {
            source.mListener.onFrame(frame);
        }
    }
}
