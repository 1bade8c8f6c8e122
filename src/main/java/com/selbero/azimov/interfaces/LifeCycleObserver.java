package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Something that follows the life cycle of an activity or a screen (Product hands out custom
 * ones per activity), and may take a back press.
 */
public interface LifeCycleObserver {

    /** The changes a screen tells its observers of. */
    enum ViewStates {
        create, resume, pause, save, destroy, start, restore, stop
    }

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onSave(Bundle outState);

    void onRestore(Bundle savedInstanceState);

    void onStop();

    void onDestroy();

    /** True when the observer consumed the back press. */
    boolean onBackPress();
}
