package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * A listener for a task whose result nobody waits for.
 */
public class EmptyOnFinishListener implements OnFinishListener<Boolean> {

    @Override
    public void onFinish(Boolean success) {
    }
}
