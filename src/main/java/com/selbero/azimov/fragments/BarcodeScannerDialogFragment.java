/*
 * A dialog fragment that shows a title and a message above a child BarcodeScanner_Fragment, and
 * posts the first Barcode the scanner reports on the bus. newInstance stores the title and message
 * in the arguments, so a recreated fragment still has them.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;

/**
 * A dialog with a title, a message and the barcode scanner (BarcodeScanner_Fragment). The first
 * code read is posted on the bus as a Barcode (on the main thread, where the scanner reports);
 * later reads are ignored.
 */
public class BarcodeScannerDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Set after the first result, so later frames that decode a code post nothing more. Only a new
     * fragment instance starts it false again.
     */
    private boolean mScanned;

    public static BarcodeScannerDialogFragment newInstance(String title, String message) {
        BarcodeScannerDialogFragment fragment = new BarcodeScannerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(ARG_TITLE));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getActivity());
        message.setText(getArguments().getString(ARG_MESSAGE));
        layout.addView(message);
        FrameLayout scannerPlace = new FrameLayout(getActivity());
        // The child transaction below replaces into this id, so the frame must carry it before the
        // commit.
        scannerPlace.setId(R.id.barcode_scanner_place);
        layout.addView(scannerPlace);

        BarcodeScanner_Fragment scanner = new BarcodeScanner_Fragment();
        scanner.setCallBack(new BarcodeScanner_Fragment.IResultCallback() {
            @Override
            public void result(Barcode lastResult) {
                // Every decoded frame calls back here, possibly many times a second, so this check
                // keeps the post to one.
                if (!mScanned) {
                    mScanned = true;
                    BusProvider.post(lastResult);
                }
            }
        });
        // Using the child fragment manager ties the scanner to this dialog's lifecycle, so its
        // camera starts and stops as the dialog resumes and pauses.
        getChildFragmentManager().beginTransaction().replace(R.id.barcode_scanner_place, scanner).commit();
        return layout;
    }
}
