package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;

/**
 * Attendee scanner code dialog.
 */
public class AttendeeScanCodeDialog_F extends DialogFragment implements
        BarcodeScanner_Fragment.IResultCallback {

    /**
     * Log tag passed to Log.d when a scan is accepted.
     */
    private final String CAT = "AttendeeScanCode_F";

    private BarcodeScanner_Fragment mBarcodeFragment;

    // whether the next scan result is processed
    private boolean mProcessScan = true;

    public AttendeeScanCodeDialog_F() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendee_scancode, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Clear last scan
        Prefs.getInstance().remove("pref_scanner_code");

        // create the switch fragment
        mBarcodeFragment = new BarcodeScanner_Fragment();
        // The callback is set before the child fragment is attached, so no scan result can reach a
        // null callback.
        mBarcodeFragment.setCallBack(this);

        // add on the fly
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.qr_scan, mBarcodeFragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while logged in closes the dialog without scanning; otherwise scanning is
        // re-armed.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            // dismiss on resume if logged in
            dismiss();
        } else {
            // Enable processing scans on resume
            mProcessScan = true;
        }
    }

    @Override
    public void result(Barcode lastResult) {
        String qrCode = lastResult.rawValue;
        // Null or empty raw values are ignored and the dialog stays open.
        if (!TextUtils.isEmpty(qrCode)) {
            // just get the first result
            if (mProcessScan || !Prefs.getInstance().contains("pref_scanner_code")) {
                Log.d(CAT, "scan: " + qrCode);
                mProcessScan = false;
                // Set barcode data and dismiss
                Prefs.getInstance().put("pref_scanner_code", qrCode);
                dismiss();
            }
        }
    }
}
