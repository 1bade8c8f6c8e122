/*
 * Shows a picked photo under a frame overlay in a touch view, and saves the merged result as a
 * JPEG before opening the post-card screen. onCreate reads three values from the navigation query:
 * the overlay resource id, the photo URI, and whether that URI is a plain file path. onViewCreated
 * adds the TouchView, wires the save button and starts a background thread that decodes both
 * images. resizeToMax samples the photo down toward 640 pixels and retries with coarser sampling
 * on out-of-memory. It then corrects rotation from EXIF data for file paths or from the media
 * store's orientation column for content URIs.
 */
package com.selbero.azimov.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.PhotoFrameV1Xomo.TouchView;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FrameYourPhoto_Fragment extends Azimov_F {

	private static final String TAG = FrameYourPhoto_Fragment.class.getName();
	private int overlayId;
	private boolean isFilePath;
	private Uri photoUri;
	private TouchView touchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Nav nav = getNavFromArgs();
		overlayId = nav.getQueryInt("overlay");
		// Chooses the orientation source in resizeToMax: true reads EXIF from uri.getPath(), false
		// queries the media store.
		isFilePath = nav.getQueryBoolean("isFilePath");
		photoUri = Uri.parse(nav.getQueryString("photo"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_frame_photo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		touchView = new TouchView(getActivity());

		FrameLayout frame = (FrameLayout) view.findViewById(R.id.touch_view);
		frame.addView(touchView);

		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String absImageCacheFilePath = null;
				// The millisecond timestamp gives each save its own name, in the form <app
				// name>_<millis>.jpg.
				String imageShortFileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg";
				// Quality is 85. If the save fails, the path stays null and the post card is not
				// opened.
				File file = FileCache.getInstance().save(false, touchView.getMerged(), imageShortFileName, Bitmap.CompressFormat.JPEG, 85);
				if (file != null && file.exists()) {
					absImageCacheFilePath = file.getAbsolutePath();
				} else {
					ViewUtil.displayGenericAlertMsgOnUI();
					return;
				}

				// The post-card screen receives the cached file's absolute path as its target URL.
				Nav nav = new Nav("/shared_post_card");
				nav.setTargetUrl(absImageCacheFilePath);
				ReplaceInfoUtil.post(nav);
			}
		});

		// Decoding runs off the UI thread. Both bitmaps are handed to touchView when done, the
		// photo even when it is null after a skipped or failed decode.
		Thread loadBitmap = new Thread(TAG + "_loadBitmap") {
			@Override
			public void run() {
				Bitmap photo = null;
				if (photoUri != null) {
					try {
						photo = resizeToMax(photoUri, 640);
					} catch (IOException e) {
						Log.e(this, "onCreateView", e);
					}
				}

				Bitmap overlay = BitmapFactory.decodeResource(Controller.getContext().getResources(), overlayId, null);

				touchView.setOverlay(overlay);
				touchView.setPhoto(photo);
			}
		};
		loadBitmap.start();
	}

	@Override
	protected boolean useThemeBackground() {
		return true;
	}

	private Bitmap resizeToMax(final Uri uri, int maxResizeDimension) throws IOException {
		InputStream is = null;
		Bitmap bitmap = null;

		// Runs on the loading thread, where the fragment may already have lost its activity.
		ContentResolver cr = Controller.getContext().getContentResolver();

		is = cr.openInputStream(uri);
		// This first pass reads only the dimensions. On a decode error BitmapFactory leaves
		// outWidth and outHeight at -1, which the check below treats as no image, so null is
		// returned.
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(is, null, onlyBoundsOptions);

		// The bounds pass consumes the stream, so each later decode opens a fresh one.
		if (is != null) {
			is.close();
			is = null;
		}

		if ((onlyBoundsOptions.outWidth != -1) && (onlyBoundsOptions.outHeight != -1)) {
			final int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
					: onlyBoundsOptions.outWidth;

			// The division is done on integers before widening: a 3000x2000 photo gives 3000/640 =
			// 4, so ratio 4.0; a 600-pixel photo gives 1.0.
			double ratio = (originalSize > maxResizeDimension) ? (originalSize / maxResizeDimension) : 1.0;

			// retry turns true on success. The loop ends after the first good decode or after four
			// failures (i reaches 4), with sample sizes s, 2s, 4s and 8s.
			boolean retry = false;
			int i = 0;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
			bitmapOptions.inDither = true;
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// retry decoding with a larger sample size while out of memory
			while (!retry && (i <= 3)) {
				is = cr.openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
					retry = true;
				} catch (OutOfMemoryError me) {
					Log.e(this, "resizeToMax", me);

					i++;
					bitmapOptions.inSampleSize = bitmapOptions.inSampleSize << 1;
					// After the second failure the file cache is emptied before the third attempt.
					if (i == 2) {
						Log.i("TEST", "Clearing bitmap cache");
						FileCache.getInstance().emptyCaches();
					}
				} finally {
					if (is != null) {
						is.close();
						is = null;
					}
				}
			}
			if (bitmap != null) {
				// need to resize?
				bitmap = ImageUtil.resizeImageMaxWidth(bitmap, maxResizeDimension);

				if (isFilePath) {
					// fix orientation
					int rotationAngle = 0;
					ExifInterface exif = new ExifInterface(uri.getPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// Orientation values not listed here keep angle 0, and the bitmap is still
					// recreated with that zero rotation.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotationAngle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotationAngle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotationAngle = 270;
						break;
					case ExifInterface.ORIENTATION_TRANSPOSE:
						rotationAngle = 90;
						break;
					case ExifInterface.ORIENTATION_TRANSVERSE:
						rotationAngle = 270;
						break;
					case ExifInterface.ORIENTATION_FLIP_VERTICAL:
						rotationAngle = 180;
						break;
					}

					Matrix rotateMatrix = new Matrix();
					rotateMatrix.postRotate(rotationAngle);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
				} else {
					// Uses the photoUri field, not the uri argument. getOrientation returns -1
					// unless exactly one row comes back, and only positive degrees trigger a
					// rotation.
					int orientation = getOrientation(Controller.getContext(), photoUri);
					if (orientation > 0) {
						Matrix rotateMatrix = new Matrix();
						rotateMatrix.postRotate(orientation);

						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
					}
				}
			}

		}

		return bitmap;
	}

	/**
	 * Rounds the ratio down to a power of two for inSampleSize: 4.0 gives 4, 5.0 gives 4, 1.0
	 * gives 1. A floor of 0 gives 1, so sampling never goes below full size.
	 */
	private int getPowerOfTwoForSampleRatio(final double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		} else {
			return k;
		}
	}

	/**
	 * A single matching row yields its degree value; a null cursor or zero or several rows yields
	 * -1. The cursor is closed on both paths.
	 */
	private int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if (cursor != null && cursor.getCount() == 1) {
			cursor.moveToFirst();
			int ret = cursor.getInt(0);
			cursor.close();
			return ret;
		}

		if (cursor != null)
			cursor.close();

		return -1;
	}
}
