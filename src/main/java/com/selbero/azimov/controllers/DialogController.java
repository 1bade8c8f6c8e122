package com.selbero.azimov.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

import java.lang.ref.WeakReference;

/**
 * Dialogs shown over whichever activity is in front: the screen host tells it which one that is
 * (setActivity / clearActivity), and callers get a loading dialog to dismiss when their task
 * ends.
 */
public class DialogController {

    private static final String TAG = "DialogController";
    private static final String LOADING_DIALOG_TAG = "loading_dialog";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STYLE = "style";

    /**
     * What a dialog was opened for, so listeners of its button clicks (AlertClicked) can tell
     * dialogs apart. Stored by ordinal: NO_ACTION stays first.
     */
    public enum Action {
        NO_ACTION
    }

    private static WeakReference<FragmentActivity> sActivity = new WeakReference<>(null);

    private DialogController() {
    }

    /** The activity in front, over which dialogs are shown. */
    public static void setActivity(FragmentActivity activity) {
        sActivity = new WeakReference<>(activity);
    }

    /** Forgets the activity when it leaves the front. */
    public static void clearActivity(FragmentActivity activity) {
        if (sActivity.get() == activity) {
            sActivity = new WeakReference<>(null);
        }
    }

    /**
     * Shows a modal loading dialog over the activity in front and returns it (dismiss it when the
     * task ends), or null when no activity can show one now. Call on the main thread.
     */
    public static DialogFragment showLoadingDialog() {
        return showLoadingDialog(null, ProgressDialog.STYLE_SPINNER);
    }

    /**
     * As showLoadingDialog(), with its own message (null for "Loading") and ProgressDialog style
     * (STYLE_SPINNER or STYLE_HORIZONTAL).
     */
    public static DialogFragment showLoadingDialog(String message, int progressStyle) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "showLoadingDialog called off the main thread");
            return null;
        }
        FragmentActivity activity = sActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isDestroyed()) {
            return null;
        }
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_STYLE, progressStyle);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        // added at once, so isAdded() is true on return and an early dismiss() works
        fm.beginTransaction().add(dialog, LOADING_DIALOG_TAG).commitNowAllowingStateLoss();
        return dialog;
    }

    /** An indeterminate progress dialog with a "Loading" message. */
    public static class LoadingDialogFragment extends DialogFragment {

        public LoadingDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
            dialog.setProgressStyle(getArguments() == null ? ProgressDialog.STYLE_SPINNER : getArguments().getInt(ARG_STYLE));
            dialog.setIndeterminate(true);
            dialog.setMessage(message != null ? message : getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
