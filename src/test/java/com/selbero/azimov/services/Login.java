package com.selbero.azimov.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the user of a login: its result, the sign-in dialog's fields, the camera.
 */
public class Login implements AttendeeApi.OnAttendeeActivatedListener {

    /** "activated", "fail" or "cancel" once the login ended. */
    public volatile String mResult;

    @Override
    public void onAttendeeActivated(boolean profileJustCreated) {
        mResult = "activated";
    }

    @Override
    public void onFail() {
        mResult = "fail";
    }

    @Override
    public void onCancel() {
        mResult = "cancel";
    }

    /** Logs in through the AttendeeApi, typing the credentials when given, and waits for the result. */
    public static String login(FragmentActivity activity, String username, String password) throws Exception {
        final Login login = new Login();
        AttendeeApi.getInstance().login(activity, login);
        if (username != null) {
            type(activity, username, password);
        }
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return login.mResult != null;
            }
        });
        return login.mResult;
    }

    /** The login dialog's fragment, once the pending transactions have run. */
    public static DialogFragment loginFragment(FragmentActivity activity) throws Exception {
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
    }

    /** Closes the login dialog and lets it go. */
    public static void close(FragmentActivity activity) throws Exception {
        loginFragment(activity).dismiss();
        loginFragment(activity);
    }

    /** Fills the sign-in dialog in front (the login dialog, else a provider's) and presses login. */
    public static Dialog type(FragmentActivity activity, String username, String password) throws Exception {
        DialogFragment login = loginFragment(activity);
        Dialog dialog = login != null ? login.getDialog() : ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        if (login != null) {
            dialog.findViewById(R.id.login).performClick();
        } else {
            ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    /** The camera takes a picture of a QR code of the text. */
    public static void showCamera(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 120, i / 120) ? 0xff000000 : 0xffffffff;
        }
        CameraSource.feed(Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888));
    }
}
