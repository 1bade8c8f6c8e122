package com.selbero.azimov.fragments.Dialogs;

import com.selbero.azimov.controllers.DialogController;

/**
 * A spinner dialog with a "Loading" message, which its caller shows and dismisses.
 */
public class ProgressDialogFragment extends DialogController.LoadingDialogFragment {
}
