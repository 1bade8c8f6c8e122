/*
 * Checks the barcode dialog that draws the logged-in user's code. The dialog is opened either from
 * the options menu or by a "/barcode" Nav that carries format, width and height parameters. show()
 * opens the dialog, checks its title, takes its ImageView drawable, dismisses it and returns the
 * bitmap or null. Login replies saved through Sync.saveLoginReply set the qr_code before each
 * check. The default picture is decoded with ZXing and compared with the saved code.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeViewerTest {

    private DualPanelActivity mActivity;

    /** The barcode dialog that the nav opens (or the menu, for null), and its picture. */
    private Bitmap show(String nav) throws Exception {
        // A null nav selects the menu route: the options panel menu is built into a RoboMenu, and
        // item 1 is selected as if the user tapped it.
        if (nav == null) {
            Menu menu = new RoboMenu(mActivity);
            mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
        } else {
            ReplaceInfoUtil.post(new Nav(nav));
        }
        AppRunner.fragmentIn(mActivity, 0); // runs the dialog's transaction
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My badge code", shadowOf(dialog).getTitle().toString());
        // The dialog's view is cast straight to an ImageView. A null drawable becomes a null
        // return, which is how the "no picture" cases are asserted.
        BitmapDrawable image = (BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable();
        dialog.dismiss();
        return image == null ? null : image.getBitmap();
    }

    @Test
    public void myCodeIsDrawnInTheNavsFormatAndSize() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        Sync.saveLoginReply(AppRunner.context(), new JSONObject().put("token", "t").put("qr_code", "A-501-BADGE"));

        // from the menu: a QR code of the default size that reads back as my code
        Bitmap qr = show(null);
        // getPixels copies ARGB ints row by row with a stride of the width. RGBLuminanceSource and
        // HybridBinarizer turn them into the binary image that QRCodeReader decodes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("A-501-BADGE", new QRCodeReader().decode(read).getText());
        // With no nav parameters the picture is 300 pixels wide.
        assertEquals(300, qr.getWidth());

        // the format and size of the nav
        Bitmap bars = show("/barcode?format=code_128&width=400&height=80");
        // The width and height query parameters set the bitmap size exactly, here 400 by 80.
        assertEquals(400, bars.getWidth());
        assertEquals(80, bars.getHeight());

        // an unknown format or no code: no picture
        assertNull(show("/barcode?format=nope"));
        // An empty qr_code is handled like no code at all, so the plain "/barcode" nav gives no
        // picture.
        Sync.saveLoginReply(AppRunner.context(), new JSONObject().put("token", "t").put("qr_code", ""));
        assertNull(show("/barcode"));
    }
}
