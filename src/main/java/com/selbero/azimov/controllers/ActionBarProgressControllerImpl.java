package com.selbero.azimov.controllers;

import com.selbero.azimov.model.otto.BusProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * The activity indicator in the action bar, shared by all screens: each running task holds a
 * token, and the indicator shows while any token is held. Each change of visibility is posted on
 * the bus as a {@link ProgressVisibility} for the screen host.
 */
public class ActionBarProgressControllerImpl {

    private static final Set<Integer> sTokens = new HashSet<>();
    private static int sLastToken = 0;

    private ActionBarProgressControllerImpl() {
    }

    /** Starts showing the indicator; the token stops it again. */
    public static int startProgressBarGetToken() {
        int token;
        boolean becameVisible;
        synchronized (sTokens) {
            token = ++sLastToken;
            becameVisible = sTokens.isEmpty();
            sTokens.add(token);
        }
        if (becameVisible) {
            BusProvider.post(new ProgressVisibility(true));
        }
        return token;
    }

    /** Releases a token; the indicator hides when no token is left. Unknown tokens are ignored. */
    public static void stopProgressBar(int token) {
        boolean becameHidden;
        synchronized (sTokens) {
            becameHidden = sTokens.remove(token) && sTokens.isEmpty();
        }
        if (becameHidden) {
            BusProvider.post(new ProgressVisibility(false));
        }
    }

    /** True while some task holds a token. */
    public static boolean isProgressVisible() {
        synchronized (sTokens) {
            return !sTokens.isEmpty();
        }
    }

    /** Bus event: the indicator is to show or hide. */
    public static class ProgressVisibility {

        private final boolean mVisible;

        public ProgressVisibility(boolean visible) {
            mVisible = visible;
        }

        public boolean isVisible() {
            return mVisible;
        }
    }
}
