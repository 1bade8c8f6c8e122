package com.selbero.azimov.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selbero.azimov.R;

/**
 * The camera barcode scanner: while it is resumed, it shows the camera's frames and reads the
 * code in each with ZXing, handing every code read to the callback as a Barcode.
 */
public class BarcodeScanner_Fragment extends Fragment {

    /** Receives each code that was read. */
    public interface IResultCallback {
        void result(Barcode lastResult);
    }

    private IResultCallback mCallBack;
    private ImageView mPreview;
    private final CameraSource mCamera = new CameraSource(new CameraSource.FrameListener() {
        @Override
        public void onFrame(Bitmap frame) {
            mPreview.setImageBitmap(frame);
            String code = decode(frame);
            if (code != null && mCallBack != null) {
                mCallBack.result(new Barcode(code));
            }
        }
    });

    public BarcodeScanner_Fragment() {
    }

    public void setCallBack(IResultCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        mPreview = (ImageView) view.findViewById(R.id.barcode_preview);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCamera.start();
    }

    @Override
    public void onPause() {
        mCamera.stop();
        super.onPause();
    }

    /**
     * @return the text of the code in the picture, null when there is none
     */
    static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
