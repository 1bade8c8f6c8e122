package com.selbero.azimov.otto;

import com.selbero.azimov.controllers.DialogController;

/**
 * Bus event for a button click in an AlertDialogFragment: which button, and the Action the dialog
 * was opened with.
 */
public class AlertClicked {

    public enum Type {
        POSITIVE, NEGATIVE
    }

    private final Type mType;
    private final DialogController.Action mAction;

    public AlertClicked(Type type, DialogController.Action action) {
        mType = type;
        mAction = action;
    }

    public Type getType() {
        return mType;
    }

    public DialogController.Action getAction() {
        return mAction;
    }
}
