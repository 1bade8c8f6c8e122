package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;
import com.selbero.azimov.R;

/**
 * Stand-in for the camera barcode scanner (no camera or Play Services Vision here): the user
 * types the code that the badge shows, and it is handed to the callback as a scanned Barcode.
 */
public class BarcodeScanner_Fragment extends Fragment {

    /** Receives each code that was read. */
    public interface IResultCallback {
        void result(Barcode lastResult);
    }

    private IResultCallback mCallBack;

    public BarcodeScanner_Fragment() {
    }

    public void setCallBack(IResultCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        final EditText codeEditText = (EditText) view.findViewById(R.id.barcode_code);
        view.findViewById(R.id.barcode_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && mCallBack != null) {
                    mCallBack.result(new Barcode(code));
                }
            }
        });
        return view;
    }
}
