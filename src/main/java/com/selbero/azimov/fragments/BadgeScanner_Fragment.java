/*
 * Embeds a BarcodeScanner_Fragment as a child and reports the outcome through shared preferences
 * before going back. Each view creation clears "pref_scanner_code", so the screen that reads it
 * after returning sees only a new scan. A non-empty scanned value is stored under that key, while
 * the manual-entry button stores true under ENTER_MANUAL; both then trigger the activity's back
 * press.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

/**
 * Badge scanner fragment - scan a QR code and set as a preference
 */
public class BadgeScanner_Fragment extends AzimovFragmentImpl implements
        BarcodeScanner_Fragment.IResultCallback {

    /**
     * Preference key set to true when the user chooses manual code entry over scanning.
     */
    public static final String ENTER_MANUAL = "badge_scanner_enter_manual";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_scanner, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // set the message
        TextView tv = (TextView) v.findViewById(R.id.tv_message);
        // Text comes from Settings under the given key, with the string resource as fallback.
        tv.setText(Settings.getString(
                "SEMANTICS_qr_code_scanner_instructional_title",
                R.string.qr_code_scanner_instructional_title));

        // Button for manual code entry
        Button btn = (Button) v.findViewById(R.id.btn_from_code);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request manual entry
                Prefs.getInstance().put(ENTER_MANUAL, true);
                // Leaves "pref_scanner_code" cleared, so the returning screen sees only the
                // manual-entry flag.
                backPress();
            }
        });

        // Clear last scan
        Prefs.getInstance().remove("pref_scanner_code");

        // create the switch fragment
        BarcodeScanner_Fragment barcodeFragment = new BarcodeScanner_Fragment();
        // The callback is set before the child is committed, so scan results reach result().
        barcodeFragment.setCallBack(this);

        // add on the fly
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Replaces whatever is in the container, so a recreated view holds one scanner child.
        ft.replace(R.id.fl_qr_scan, barcodeFragment);
        ft.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear the menu
        if (menu != null) {
            // super is not called, so the custom menu items added by AzimovFragmentImpl are
            // skipped and this screen shows no options menu.
            menu.clear();
        }
    }

    @Override
    public void result(@NonNull Barcode lastResult) {
        String qrCode = lastResult.rawValue;
        // Empty raw values are ignored and the scanner stays open.
        if (!TextUtils.isEmpty(qrCode)) {
            // just get the first result
            Log.d(this, "Scanned: " + qrCode);
            // Set barcode data
            Prefs.getInstance().put("pref_scanner_code", qrCode);
            // Go back
            backPress();
        }
    }

    private void backPress() {
        FragmentActivity fa = getActivity();
        // When the fragment is detached getActivity() is null, and the back press is skipped.
        if (fa != null) {
            fa.onBackPressed();
        }
    }
}
