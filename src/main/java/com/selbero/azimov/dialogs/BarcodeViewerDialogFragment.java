/*
 * Displays a barcode in an alert dialog with a close button. The Nav from the fragment arguments
 * supplies the title, target size and format name. getBarcodeFormatFromString maps that name onto
 * a ZXing BarcodeFormat, and generateQRCode encodes the text from Sync.getQRCode into a
 * black-and-white bitmap. Without a Nav the dialog has an empty title and an image view with no
 * bitmap.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;

import java.util.Locale;

public class BarcodeViewerDialogFragment extends AzimovDialog_F {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String navTitle = "";
		final ImageView imgQR = new ImageView(getActivity());

		final Nav nav = getNavFromArgs();
		if (nav != null) {
			navTitle = nav.getTitle();
			final int width = nav.getWidth();
			final int height = nav.getHeight();
			final BarcodeFormat barcodeFormat = getBarcodeFormatFromString(nav.getBarcodeFormatString());
			final Bitmap qrCode = generateQRCode(width, height, barcodeFormat);

			imgQR.setImageBitmap(qrCode);
			// Five dp of padding on each side, converted to pixels for the screen density.
			final int pixels = Util.dpToPixel(5);
			imgQR.setPadding(pixels, pixels, pixels, pixels);
		}

		return new AlertDialog.Builder(getActivity()).setTitle(navTitle).setView(imgQR)
				.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Returns a barcode format from a string in the form of <i>FORMAT_NAME</i>.<br>
	 * For example: CODE_128 would return BarcodeFormat.CODE_128.
	 * 
	 * @param barcodeFormatString The name of the barcode format
	 * @return A barcode format which is nullable
	 */
	@Nullable
	private BarcodeFormat getBarcodeFormatFromString(@Nullable String barcodeFormatString) {
		if (barcodeFormatString != null) {
			// Case and underscores are ignored on both sides: "code_128", "Code128" and "CODE_128"
			// all strip to CODE128 and map to CODE_128.
			final String s = barcodeFormatString.toUpperCase(Locale.US).replace("_", "");
			for (BarcodeFormat barcodeFormat : BarcodeFormat.values()) {
				final String strippedCode = barcodeFormat.toString().replace("_", "");
				if (strippedCode.equals(s)) {
					return barcodeFormat;
				}
			}
		}
		// Null for a null or unmatched name; the caller passes it on to the encoder unchanged.
		return null;
	}

	@Nullable
	private Bitmap generateQRCode(int width, int height, BarcodeFormat barcodeFormat) {
		final String myCodeText = Sync.getQRCode();
		final MultiFormatWriter barcodeCodeWriter = new MultiFormatWriter();
		Bitmap barcodeBitmap = null;
		try {
			// If encoding throws, for example for a null format, the exception is printed and the
			// method returns null, leaving the image view blank.
			final BitMatrix byteMatrix = barcodeCodeWriter.encode(myCodeText, barcodeFormat, width, height, null);
			// The bitmap is sized from the matrix, not from the requested width and height,
			// because the encoder can return a larger matrix.
			final int matrixWidth = byteMatrix.getWidth();
			final int matrixHeight = byteMatrix.getHeight();
			barcodeBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < matrixWidth; i++) {
				for (int j = 0; j < matrixHeight; j++) {
					// Set modules become black pixels and all others white.
					barcodeBitmap.setPixel(i, j, byteMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return barcodeBitmap;
	}
}
