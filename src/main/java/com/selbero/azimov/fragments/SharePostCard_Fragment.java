/*
 * Shows a cached postcard image and offers three actions: saving a copy into the public Pictures
 * album, sharing the file through a chooser, or going to the photo frame creator. The image path
 * comes from the Nav target URL in onCreate and is used by display, save and share. Saving needs
 * WRITE_EXTERNAL_STORAGE. Without it, the click requests the permission with request code 6, and
 * onRequestPermissionsResult replays the click once it is granted. The copy runs on a worker
 * thread behind a progress dialog and sets mSavedToLibrary, so later clicks only report that the
 * photo is already saved.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SharePostCard_Fragment extends Azimov_F {


    /**
     * Absolute path of the cached postcard file; it stays null when the Nav target URL is empty.
     */
    private String mAbsImageCacheFilePath;
    /**
     * Set only after the copy and the scan broadcast; it is not persisted, so a new fragment
     * instance starts with false.
     */
    private boolean mSavedToLibrary;
    private DangerousPermissionHelper storagePermissionHelper;

    @Override
    protected boolean useThemeBackground() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Nav nav = getNav();
        if(!TextUtils.isEmpty(nav.getTargetUrl())) {
            mAbsImageCacheFilePath = nav.getTargetUrl();
        }
        // One helper checks, requests and reads results for the storage permission; the save click
        // and onRequestPermissionsResult both go through it.
        storagePermissionHelper = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_photo, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports the photo frame game action on every view creation.
        GameApi.getInstance().triggerAction(GameActionType.PHOTO_FRAME);

        Button librarySaveBtn = (Button) view.findViewById(R.id.btn_save_to_library);

        librarySaveBtn.setOnClickListener(saveToLibrary);
        Button shareBtn = (Button) view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(shareImage);

        Button b = (Button) view.findViewById(R.id.btn_create_new_postcard);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a new postcard posts a Nav for the /photo_frame_creator route through
                // ReplaceInfoUtil.
                Nav nav = new Nav("/photo_frame_creator");
                ReplaceInfoUtil.post(nav);
            }
        });


        ImageView iv = (ImageView) view.findViewById(R.id.postcard_image);
        File file = new File(mAbsImageCacheFilePath);
        // Decode width is capped at 640: a view 1080 pixels wide requests 640, and one 320 wide
        // requests 320.
        Bitmap merged = ImageUtil.decodeBitmap(getApplicationContext(), file, Math.min(640,iv.getWidth()));
        iv.setImageBitmap(merged);
    }

    /**
     * Figure out which folder to save to locally
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private File getAlbumDir() throws IOException{
        // The target is a folder named after the app inside the public Pictures directory; it is
        // created with its parents on first use and reused afterwards.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        return storageDir;
    }


    private View.OnClickListener saveToLibrary = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A repeat tap after a save shows an info message instead of copying again.
            if(mSavedToLibrary ) {
                ViewUtil.displayMsgOnUI("Photo already saved in library", Style.INFO);
            } else {
                // Created here on the UI thread and dismissed in the worker's finally block,
                // whether the copy succeeds, fails or returns early.
                final ProgressDialog d = new ProgressDialog(getActivity());
                Thread t = new Thread(){
                    @Override
                    public void run() {
                        try {

                            File cached = new File(mAbsImageCacheFilePath);
                            // Checked again on the worker thread; without permission it returns
                            // before copying, and finally still dismisses the dialog.
                            if (!storagePermissionHelper.isPermissionEnabledByUser()) {
                                return;
                            }
                            // The copy keeps the cached file's name inside the album folder; a
                            // file of the same name there is overwritten because FileOutputStream
                            // truncates it.
                            File f = new File(getAlbumDir() + "/" + cached.getName());

                            // Both streams are closed also when the copy throws.
                            try (FileInputStream inStream = new FileInputStream(cached);
                                 FileOutputStream outStream = new FileOutputStream(f)) {

                                FileChannel inChannel = inStream.getChannel();

                                FileChannel outChannel = outStream.getChannel();

                                // Copies from position 0 for the input channel's full size at the
                                // time of the call.
                                inChannel.transferTo(0, inChannel.size(), outChannel);
                            }

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                            Uri contentUri = Uri.fromFile(f);

                            mediaScanIntent.setData(contentUri);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mediaScanIntent);
                            // An exception before this line leaves the flag false, so the next tap
                            // retries the whole save.
                            mSavedToLibrary = true;


                            // Asks the media scanner to index the new file so galleries can list
                            // it; the callback only logs the path and content URI.
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.d("SharePostCard", "file " + path + " was scanned successfully: " + uri);
                                        }
                                    });
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(contentUri, "image/*");
                            startActivity(intent);

                        } catch (Exception e) {
                            // Any failure is logged and a generic alert is shown. A failure while
                            // starting the viewer comes after the flag is set, so the copy still
                            // counts as saved.
                            Log.e(SharePostCard_Fragment.class.getName(), e.getMessage(), e);
                            ViewUtil.displayGenericAlertMsgOnUI();
                        } finally {
                            // Runs on every exit path, including the early permission return.
                            d.dismiss();
                        }
                    }


                };

                // With permission, the dialog shows and the worker starts; otherwise the
                // permission request is raised and this click ends without saving.
                if (storagePermissionHelper.isPermissionEnabledByUser()) {
                    d.setMessage("Saving ...");
                    d.show();
                    t.start();
                } else {
                    Settings.getString("SEMANTICS_dialog_title_write_external_storage_request", R.string.dialog_title_write_external_storage_request);
                    String message = Settings.getString("SEMANTICS_dialog_write_external_storage_request", R.string.dialog_write_external_storage_request);
                    // Request code 6 is the value onRequestPermissionsResult matches to replay the
                    // save.
                    storagePermissionHelper.requestPermission(message, SharePostCard_Fragment.this, 6);
                }

            }
        }
    };

    private View.OnClickListener shareImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The caption is the Facebook-specific setting first, then the generic setting, then
            // the literal default; the same text goes into the text, title and subject extras.
            String msg = Settings.getString("SEMANTICS_livexp_share_postcard_facebook");
            if(TextUtils.isEmpty(msg)) {
                msg = Settings.getString("SEMANTICS_livexp_share_postcard", "My Photo Frame");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Shares the cached file itself through a file Uri, not the copy in the album.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mAbsImageCacheFilePath)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            shareIntent.putExtra(Intent.EXTRA_TITLE, msg);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_my_postcard)));
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing is replayed unless the grant results show the permission was granted.
        if (!storagePermissionHelper.isPermissionRequestGranted(grantResults)) {
            return;
        }
        switch (requestCode) {
            case 6:
                //Redirecting to onclick operation
                final View v = getView();
                if(v != null) {
                    // Replays the save click with the fragment's root view; when the view is null,
                    // for example after it is destroyed, the save is skipped.
                    saveToLibrary.onClick(v);
                }
                break;
        }
    }
}
