/*
 * Pauses the playing VideoViews under a root view when the screen pauses, restarts exactly those
 * on resume, and stops every one on destroy. The videos are found again by walking the view tree
 * on each pause and destroy, and the ones it paused are remembered in between.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selbero.azimov.interfaces.MediaPlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the videos of a screen's view in step with the screen: they pause when it pauses, go on
 * where they were when it resumes, and stop when it goes.
 */
public class MediaPlayerControllerImpl implements MediaPlayerController {

    private final View mRoot;
    /**
     * Holds only the videos this controller paused, so videos the user had paused stay paused on
     * resume.
     */
    private final List<VideoView> mPaused = new ArrayList<>();

    public MediaPlayerControllerImpl(View root, Activity activity) {
        mRoot = root;
    }

    /** The videos in the view. */
    private List<VideoView> videos(View view, List<VideoView> found) {
        if (view instanceof VideoView) {
            found.add((VideoView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                videos(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Override
    public void onPause() {
        for (VideoView video : videos(mRoot, new ArrayList<VideoView>())) {
            if (video.isPlaying()) {
                video.pause();
                mPaused.add(video);
            }
        }
    }

    @Override
    public void onResume() {
        for (VideoView video : mPaused) {
            video.start();
        }
        mPaused.clear();
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a resume after destroy can't restart a stopped video.
        mPaused.clear();
        for (VideoView video : videos(mRoot, new ArrayList<VideoView>())) {
            video.stopPlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSave(Bundle outState) {
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
