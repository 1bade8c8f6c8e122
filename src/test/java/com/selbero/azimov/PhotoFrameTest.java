/*
 * Drives the photo-frame flow through the running app, from picking a photo to saving a postcard
 * and copying it to the pictures folder, and checks what each failure shows. mActivity is set
 * first, and screen() reads the fragment in its master panel after each step. The photo is a
 * 1000x500 JPEG written to the cache. It is handed back as the result of the pick intent, and the
 * test waits for the frame screen's loading thread before saving. After the successful paths, the
 * test replaces folders with plain files so that the copy, and then the save, fail.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.selbero.azimov.fragments.FrameYourPhoto_Fragment;
import com.selbero.azimov.fragments.SharePostCard_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameTest {

    /**
     * Assigned at the start of the test; screen() and every click go through it, so nothing may
     * run before the app is started.
     */
    private DualPanelActivity mActivity;

    private Fragment screen() throws Exception {
        return AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
    }

    /** The frame screen has loaded its pictures: its loading thread has ended. */
    private static void waitLoaded() throws Exception {
        // Loaded means no live thread is named after FrameYourPhoto_Fragment's class name plus
        // "_loadBitmap"; the condition is polled until that holds.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().equals(FrameYourPhoto_Fragment.class.getName() + "_loadBitmap")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void framesAPhotoIntoAPostcardAndSavesIt() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        File photo = new File(mActivity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is wider than tall, so the 320x400 size asserted after saving can't come
            // from the photo's own size.
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // the creator's photo, picked from the gallery, goes under the frame
        ReplaceInfoUtil.post(new Nav("/photo_frame_creator"));
        screen().getView().findViewById(R.id.photo_frame_choose).performClick();
        // The choose button must have started an ACTION_PICK for a result; receiveResult answers
        // it with the file's URI, as a gallery pick would.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Fragment frame = screen();
        assertTrue(frame instanceof FrameYourPhoto_Fragment);
        // Saving only after loading ends means the merge runs on the pictures the screen has
        // finished loading.
        waitLoaded();

        // Save: the merged JPEG, in the frame's size, opens as the postcard
        frame.getView().findViewById(R.id.btn_save).performClick();
        SharePostCard_Fragment postcard = (SharePostCard_Fragment) screen();
        File saved = new File(postcard.getNav().getTargetUrl());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, without decoding
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(320, size.outWidth);
        assertEquals(400, size.outHeight);
        assertNotNull(((ImageView) postcard.getView().findViewById(R.id.postcard_image)).getDrawable());

        // Save to library asks for storage, then copies the postcard into the pictures and opens it
        postcard.getView().findViewById(R.id.btn_save_to_library).performClick();
        AppRunner.grantLastPermission(mActivity);
        // The expected copy is the app name's folder under the public Pictures directory, keeping
        // the saved file's name.
        final File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mActivity.getString(R.string.app_name) + "/" + saved.getName());
        final Intent[] opened = new Intent[1];
        // Each poll takes the next started intent and keeps the first ACTION_VIEW one, so any
        // other intents started before it are passed over.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                Intent next = shadowOf(mActivity).getNextStartedActivity();
                opened[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : opened[0];
                return opened[0] != null;
            }
        });
        assertEquals(Uri.fromFile(copy), opened[0].getData());
        assertEquals(saved.length(), copy.length());
        // A second press on the same postcard finds the copy already there and shows the "already
        // saved" message instead of copying again.
        postcard.getView().findViewById(R.id.btn_save_to_library).performClick();
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), "Photo already saved in library");

        // a copy that fails (the pictures folder can't be made) says so
        FileUtil.delete(copy.getParentFile());
        // A plain file where the app folder should be makes creating that folder fail; reposting
        // the postcard's nav then opens it again for the failing press.
        assertTrue(copy.getParentFile().createNewFile());
        ReplaceInfoUtil.post(postcard.getNav());
        screen().getView().findViewById(R.id.btn_save_to_library).performClick();
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), mActivity.getString(R.string.generic_error_msg));
        // Clears the shown messages so the next waitShows can't match this one.
        Crouton.cancelAllCroutons();
        mActivity.onBackPressed();

        // a save that fails (no cache folder) leaves the frame, with the message
        mActivity.onBackPressed();
        frame = screen();
        File cache = FileCache.getInstance().getFolder();
        FileUtil.delete(cache);
        // A file in place of the cache folder makes the save's write fail.
        assertTrue(cache.createNewFile());
        frame.getView().findViewById(R.id.btn_save).performClick();
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), mActivity.getString(R.string.generic_error_msg));
        // The failed save must not navigate: the master panel still holds the same frame fragment.
        assertEquals(frame, screen());
    }
}
