/*
 * Lets the user pick a photo from the gallery or camera, shows it as a preview and uploads it with
 * title, name and email, then optionally shares the uploaded image. Gallery and camera results run
 * through onActivityResult, scaleImage and showPhoto into updateThumbnail, which leaves the scaled
 * preview in mBitmap. Submit runs an internet check, a terms dialog and postImage's validation
 * before a PostImageRequest with its own bitmap copy is queued. The request's onRead parses the
 * new image id and calls onImageUploaded on the UI thread, and onFinish reports failures and stops
 * the progress indicator. initUiElements uses the views bound in onViewCreated, so initDataset
 * must run after it.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.otto.OnProgressRunning;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Screen for picking a photo from the gallery or camera and posting it with title, name and email
 * to the upload server, optionally sharing it to Facebook afterwards. mBitmap is the single scaled
 * image that is previewed, saved across recreation and copied for the upload.
 */
public class GalleryUpload_Activity_Fragment extends Azimov_F {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int GALLERY_PIC_REQUEST = 1;
    private static final int CAMERA_PIC_REQUEST = 2;
    /**
     * Used as the state bundle key and as the cache file's base name, save_bitmap.png.
     */
    private static final String SAVE_BITMAP = "save_bitmap";

    private TextView txtTitle;
    private CheckBox postToFacebook;
    private EditText txtEmail;
    private TextView txtName;
    private Bitmap mBitmap;
    private ImageView mThumbImageView;
    /**
     * Written by PostImageRequest.onRead: the parsed server id, or -1 when the response is not a
     * number.
     */
    private int mUploadedImageId = -1;
    /**
     * Taken from the checkbox when posting and read when the upload answers, after which resetForm
     * clears it.
     */
    private boolean mUploadToFacebook;
    private FloatingActionButton fabSubmit;
    private FloatingActionButton fabCamera;
    private FloatingActionButton fabGallery;
    private FloatingActionsMenu floatingMenu;
    private TextView titleTV;
    private DangerousPermissionHelper mCameraPermissionHelper
            = new DangerousPermissionHelper("android.permission.CAMERA");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_upload, container, false);
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        // Runs first so that initUiElements finds a restored mBitmap and shows its preview.
        restoreInstanceState(savedInstanceState);

        initUiElements();
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // onSaveInstanceState stores a null path when there was no photo, so nothing is decoded
        // then; if the file cannot be decoded, decodeFile returns null and mBitmap stays null.
        if (savedInstanceState != null && savedInstanceState.getString(SAVE_BITMAP) != null) {
            mBitmap = BitmapFactory.decodeFile(savedInstanceState.getString(SAVE_BITMAP));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // txtTitle and titleTV are bound to the same view.
        txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        postToFacebook = (CheckBox) view.findViewById(R.id.postToFacebook);
        txtEmail = (EditText) view.findViewById(R.id.emailTxt);
        txtName = (TextView) view.findViewById(R.id.nameTxt);
        mThumbImageView = (ImageView) view.findViewById(R.id.previewImage);
        fabSubmit = (FloatingActionButton) view.findViewById(R.id.fab_submit);
        floatingMenu = (FloatingActionsMenu) view.findViewById(R.id.fam_menu);
        fabCamera = (FloatingActionButton) view.findViewById(R.id.fab_camera);
        fabGallery = (FloatingActionButton) view.findViewById(R.id.fab_gallery);
        titleTV = (TextView) view.findViewById(R.id.titleTxt);
    }

    /**
     * set ui elements
     */
    private void initUiElements() {
        // The same resource flag decides in postImage whether a device-derived value replaces the
        // email.
        int showExtraFields = getResources().getBoolean(R.bool.gallery_upload_email_field_enabled) ? View.VISIBLE : View.GONE;
        txtEmail.setVisibility(showExtraFields);

        Preference prefs = Sync.getExtPreferences();
        // Prefilled from the external profile preferences, falling back to empty text.
        txtEmail.setText(prefs.get("external_user_profile_email", ""));
        txtName.setText(prefs.get("external_user_profile_name", ""));

        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection only a message is shown, and the terms dialog never opens.
                if (!NetworkUtil.isInternetConnected()) {
                    ViewUtil.displayMsgOnUI(R.string.internet_connection_required, Style.INFO);
                } else {
                    showTermsOfUseDialog();
                }
            }
        });

        // Only a restored photo shows the submit button and the share checkbox at this point;
        // otherwise they keep their layout state until showPhoto runs.
        if (mBitmap != null) {
            mThumbImageView.setImageBitmap(mBitmap);
            fabSubmit.setVisibility(View.VISIBLE);
            postToFacebook.setVisibility(View.VISIBLE);
        }

        // The camera button stays hidden until permission exists; onRequestPermissionsResult shows
        // it once permission is granted.
        if (mCameraPermissionHelper.isPermissionEnabledByUser()) {
            enableCameraFabOption();
        } else {
            fabCamera.setVisibility(View.GONE);
            mCameraPermissionHelper.requestPermission(
                    getString(R.string.error_message_gallery_camera),
                    this,
                    8
            );
        }

        fabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK on external images returns a content Uri in the result data, which
                // onActivityResult passes to scaleImage.
                final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(galleryIntent, GALLERY_PIC_REQUEST);
                floatingMenu.collapse();
            }
        });
    }

    /**
     * Enable camera fab option
     */
    private void enableCameraFabOption() {
        // Calling this again only replaces the listener, so it is harmless when permission is both
        // already held and granted again.
        fabCamera.setVisibility(View.VISIBLE);
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no output Uri, the capture intent returns only a small bitmap in the "data"
                // extra, which onActivityResult reads.
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_PIC_REQUEST);
                floatingMenu.collapse();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked, so any grant that the helper accepts shows the camera
        // button.
        if (mCameraPermissionHelper.isPermissionRequestGranted(grantResults)) {
            enableCameraFabOption();
        }
    }

    private void showTermsOfUseDialog() {
        // Cancel only closes the dialog, the neutral button opens the terms URL from Settings, and
        // only the positive button starts postImage.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.gallery_post_terms_of_use);
        builder.setMessage(R.string.gallery_post_terms_of_use_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.gallery_post_terms_of_use, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Util.browser_intent(getActivity(),
                        Settings.getString("info_livexp_terms_and_conditions_url"),
                        "...");
            }
        });
        builder.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                postImage();
            }
        });
        builder.create().show();
    }

    @SuppressWarnings("ConstantConditions")
    private void postImage() {
        // The checkbox is read now because resetForm hides it and clears the flag before the
        // upload has finished.
        mUploadToFacebook = postToFacebook.isChecked();
        StringBuilder errorBuffer = new StringBuilder();
        String title = txtTitle.getText().toString();

        if (title.length() == 0) {
            title = "";
        }

        String name = txtName.getText().toString();
        if (name.length() == 0) {
            name = "";
        }

        // When the email field is hidden, the device id must be canonical UUID text, or fromString
        // throws; its most significant 64 bits, taken as an absolute value, become a decimal
        // string, so an upper half of -5 gives "5".
        if (!getResources().getBoolean(R.bool.gallery_upload_email_field_enabled)) {
            UUID uuid = UUID.fromString(Util.deviceUniqueId(getActivity()));
            long emailUUid = Math.abs(uuid.getMostSignificantBits());
            txtEmail.setText(String.valueOf(emailUUid));
        }

        // Email and image are required; title and name may be empty.
        String email = txtEmail.getText().toString();
        if (email.length() == 0) {
            errorBuffer.append(getString(R.string.enter_email));
            errorBuffer.append("\n");
        }

        // Both problems are collected so that a single dialog lists every missing input.
        if (mBitmap == null) {
            errorBuffer.append(getString(R.string.select_image));
        }

        // When any check fails, nothing is queued and no progress is started.
        if (errorBuffer.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(errorBuffer.toString());
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            return;
        }

        // The progress indicator started here is stopped in PostImageRequest.onFinish. The request
        // sends its own copy: a new photo or a reset recycles mBitmap while the upload waits.
        HttpQueue.addTask(new PostImageRequest(getActivity(), title, name, email, mBitmap.copy(mBitmap.getConfig(), false)));
        BusProvider.getInstance().post(new OnProgressRunning(true));
    }


    private void updateThumbnail(Bitmap bmp) {
        // The stored and previewed image is the version limited by the
        // gallery_upload_image_max_size integer, not the bitmap that was passed in.
        Bitmap newBmp = ImageUtil.scaleBitmap(bmp, getResources().getInteger(R.integer.gallery_upload_image_max_size), false);

        mThumbImageView.setImageBitmap(newBmp);
        // resetForm hides the preview; a new photo shows it again
        mThumbImageView.setVisibility(View.VISIBLE);
        mThumbImageView.postInvalidate();
        // The old bitmap is recycled only when it is a different object; if the scaler hands back
        // the same instance, recycling it would break the new preview.
        if (mBitmap != null && mBitmap != newBmp) {
            mBitmap.recycle();
        }
        mBitmap = newBmp;
    }

    private void resetForm() {
        txtTitle.setText("");
        txtEmail.setText("");
        txtName.setText("");

        postToFacebook.setVisibility(View.GONE);
        fabSubmit.setVisibility(View.GONE);

        // Resource 0 clears the drawable before the bitmap behind it is recycled.
        mThumbImageView.setImageResource(0);
        mThumbImageView.setVisibility(View.GONE);

        // Safe while an upload is pending, since PostImageRequest holds its own copy.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mUploadToFacebook = false;
    }

    private void onImageUploaded(int id) {
        // A null activity means the fragment is detached, so neither the dialog nor the reset
        // runs.
        Activity ac = getActivity();
        if (ac != null) {
            // When sharing was requested, the share step takes the place of the success dialog.
            if (mUploadToFacebook) {
                uploadImageToFb(id);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                builder.setTitle(R.string.success);
                builder.setMessage(R.string.alert_gallery_post_success);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }

            // Runs after uploadImageToFb, which has by then read the title it shares.
            resetForm();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void uploadImageToFb(int id) {
        Activity ac = getActivity();
        View view = getView();

        if (ac != null && view != null) {
            // Builds the shareable URL from the id returned by the server.
            final String url = GalleryPreview_Activity_Fragment.buildGalleryImageUrl(ac, String.valueOf(id), true);
            TextView titleTV = (TextView) view.findViewById(R.id.titleTxt);
            final String title = titleTV.getText().toString();

            try {
                // share throws when no login exists; the catch logs in and retries once, and a
                // second login failure is only logged.
                FacebookApi.getInstance().share(
                        Settings.getString("info_event_name"),
                        null,
                        title,
                        url);

            } catch (FacebookLoginRequiredException e) {
                FacebookApi.getInstance().login(getActivity(), new OnFinishListener() {
                    @Override
                    public void onFinish(Boolean success) {
                        // A null result from login counts as failure, so nothing is shared.
                        if (success != null && success) {
                            try {
                                FacebookApi.getInstance().share(
                                        Settings.getString("info_event_name"),
                                        null,
                                        title,
                                        url);
                            } catch (FacebookLoginRequiredException ex) {
                                Log.e(this, "Facebook login required", ex);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the MediaStore orientation in degrees, for example 90 for a photo taken sideways;
     * returns -1 when the query yields no cursor or does not return exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor == null) {
            return -1;
        }

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        int orientation = -1;
        if (cursor.moveToFirst()) {
            orientation = cursor.getInt(0);
        }

        cursor.close();
        return orientation;
    }

    /**
     * Decodes the image in two passes, first reading only its bounds and then sampling it down,
     * then rotates it upright and re-encodes it in its own format.
     */
    public static Bitmap scaleImage(Context context, Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the stream
        // is used up, so it is opened again for the real decode.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        if (is != null)
            is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(context, photoUri);

        // Width and height are swapped for 90 and 270 degrees so that the limit applies to the
        // image as it will be shown.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        int MAX_DIMENSION = 800; // max image size for device

        // For 3000x2000 the ratios are 3.75 and 2.5, so inSampleSize is 3; the decoder rounds that
        // down to the power of two 2, which gives 1500x1000. For 801x801 the ratio truncates to 1,
        // so the full size is decoded.
        if (rotatedWidth > MAX_DIMENSION || rotatedHeight > MAX_DIMENSION) {
            float widthRatio = (float) rotatedWidth / MAX_DIMENSION;
            float heightRatio = (float) rotatedHeight / MAX_DIMENSION;
            float maxRatio = Math.max(widthRatio, heightRatio);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }

        if (is != null)
            is.close();

        /* bitmap scaled, now rotate it to match the stored orientation. */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        // The MIME type from the content resolver selects the encoding format below.
        String type = context.getContentResolver().getType(photoUri);

        // Re-encode the bitmap in the source's image format
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only PNG and JPEG types are encoded, both at quality 100; for other or null types the
        // buffer stays empty, decodeByteArray returns null, and showPhoto then ignores the result.
        if (type != null) {
            if (type.equals("image/png"))
                srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            else if (type.equals("image/jpg") || type.equals("image/jpeg"))
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        byte[] bMapArray = baos.toByteArray();
        baos.close();
        return BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and unknown request codes, are passed to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY_PIC_REQUEST:
                    Uri selectedImageUri = data.getData();
                    try {
                        // Any exception from reading or scaling is logged and shown as a generic
                        // alert, and the current photo is kept.
                        Bitmap bitmap = scaleImage(getApplicationContext(), selectedImageUri);
                        showPhoto(bitmap);
                    } catch (Exception ex) {
                        Log.e(this, "onActivityResult", ex);
                        ViewUtil.displayGenericAlertMsgOnUI();
                    }
                    break;
                case CAMERA_PIC_REQUEST:
                    // The camera thumbnail is shown without scaleImage, so it gets no orientation
                    // correction.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    showPhoto(bitmap);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * updateThumbnail keeps a scaled version of the bitmap; the incoming bitmap is then recycled
     * unless it became mBitmap itself.
     */
    private void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            // update ui
            updateThumbnail(bitmap);
            fabSubmit.setVisibility(View.VISIBLE);
            postToFacebook.setVisibility(View.VISIBLE);

            if (mBitmap != bitmap) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bitmap is kept in a cache file, read back by restoreInstanceState: parcelled into
        // the state bundle, a photo can pass the binder's size limit.
        File saved = mBitmap == null ? null
                : FileCache.getInstance().save(true, mBitmap, SAVE_BITMAP + ".png", Bitmap.CompressFormat.PNG, 100);
        // A null path tells restoreInstanceState that there is no photo to restore.
        outState.putString(SAVE_BITMAP, saved == null ? null : saved.getPath());
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes the server root from Settings, with a default that depends on whether this is a debug
     * build, and appends the processor script name.
     */
    private String makePostImageUrl() {
        String server = Settings.getString("CONFIG_upload_photo_server_root",
                Util.isDebugBuild() ? "http://staging.upload.example/" : "http://live.upload.example/");
        String api = "iphone_processor.php";
        return String.format("%s%s", server, api);
    }

    /**
     * Queued by postImage. onWrite supplies the form fields, image supplies the bitmap, onRead
     * parses the id that comes back, and onFinish reports the outcome on the UI thread. Its
     * mBitmap field hides the fragment's own field of that name.
     */
    private class PostImageRequest extends HttpRequest {

        private Context mContext;
        private String mTitle;
        private String mName;
        private String mEmail;
        private Bitmap mBitmap;

        /**
         * data has to be a bitmap owned by this request; postImage passes a fresh copy so that
         * recycling in the fragment cannot affect it.
         */
        public PostImageRequest(Context context, String title, String name, String email, Bitmap data) {
            mContext = context;
            mTitle = title;
            mName = name;
            mEmail = email;
            mBitmap = data;
        }

        @Override
        public String uri() {
            return makePostImageUrl();
        }

        @Override
        protected void onFinish(final boolean success) {
            final Activity
                    activity = getActivity();

            // UI work is posted to the UI thread. Progress is stopped on success and failure
            // alike, matching the start in postImage. Without an activity (the user left the
            // screen) there is no dialog and no form to reset.
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure dialog needs an activity; on success the crouton is shown either
                    // way, but the form is reset only while attached.
                    if (!success && activity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.error);
                        builder.setMessage(R.string.alert_gallery_post_failure);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();

                    } else if (success) {
                        ViewUtil.showCroutonInfo(R.string.gallery_photo_sent);

                        if (activity != null) {
                            resetForm();
                        }
                    }
                    BusProvider.getInstance().post(new OnProgressRunning(false));
                }
            });
        }

        @Override
        protected Object onWrite() throws IOException {

            // A LinkedHashMap keeps the fields in the order they are added when the map is
            // iterated.
            HashMap<String, Object> params = new LinkedHashMap<>();
            params.put("id", "0");
            params.put("content", mTitle);
            params.put("email_address", mEmail);
            params.put("author", mName);


            // cid and pid are lowercased and URL-encoded, while the title, email and author are
            // added unencoded.
            params.put("cid", URLEncoder.encode(mContext.getString(R.string.cid).toLowerCase(), StandardCharsets.UTF_8.name()));
            params.put("pid", URLEncoder.encode(Model.getPid().toLowerCase(), StandardCharsets.UTF_8.name()));
            params.put("passcode", "PASSCODE_PLACEHOLDER");

            // The per-device ANDROID_ID is sent URL-encoded as the user id.
            params.put("user_id", URLEncoder.encode(android.provider.Settings.Secure.getString(
                    mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID), StandardCharsets.UTF_8.name()));

            // The only field whose value is a Bitmap rather than a String.
            params.put("file", mBitmap);

            return params;
        }

        @Override
        protected void onRead(HttpURLConnection conn) throws IOException {
            // Lines are joined without separators, so a body of "42\n" becomes "42".
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader buf = new BufferedReader(isr);

            String line = buf.readLine();
            StringBuilder sb = new StringBuilder();

            while (line != null) {
                sb.append(line);
                line = buf.readLine();
            }

            String res = sb.toString();
            boolean success = false;

            // Success needs a whole non-negative integer: "42" gives id 42, "-1" fails the check,
            // and text or padded digits such as " 42" throw and reset the id to -1.
            try {
                mUploadedImageId = Integer.valueOf(res);
                success = mUploadedImageId >= 0;

            } catch (Exception ex) {
                mUploadedImageId = -1;
            }

            // Only a successful response with an attached activity reaches onImageUploaded; other
            // outcomes show nothing here.
            final Activity activity = getActivity();
            // process the response
            if (success && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageUploaded(mUploadedImageId);
                    }
                });
            }
        }

        @Override
        protected Bitmap image() {
            // The copy this request holds, not the fragment's current mBitmap.
            return mBitmap;
        }
    }

    private Bitmap getImageForUpload() {
        return mBitmap;
    }
}
