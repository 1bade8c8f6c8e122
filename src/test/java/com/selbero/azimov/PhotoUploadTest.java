/*
 * Drives the gallery upload screen against a local HTTP server. A logged-in user's profile fills
 * the form, the camera or gallery supplies the image, and Submit followed by the terms dialog
 * queues the upload on HttpQueue. The cases are offline refusal, combined validation errors, an
 * unreadable pick, a successful post read back from the server's photo list, and sharing a photo's
 * link after a second sign-in. Further cases check that the sent image is the one posted even if a
 * new photo is taken while the queue is held, a server failure, and leaving the screen during a
 * held upload. Latches passed to queue() hold the shared queue so these timing cases repeat
 * reliably.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selbero.azimov.fragments.GalleryPreview_Activity_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private DualPanelActivity mActivity;
    /**
     * Root view of the upload screen, set after navigation; text and the helpers find views in it.
     */
    private View mScreen;

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    /** Submit, then Post in the terms dialog; gives the dialog that follows. */
    private AlertDialog submit() throws Exception {
        mScreen.findViewById(R.id.fab_submit).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for any dialog newer than the terms one, meaning the result or problem alert that
        // follows the post.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != terms;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The camera gives back a photo of that width. */
    private void takePhoto(int width) {
        mScreen.findViewById(R.id.fab_camera).performClick();
        // The Bitmap goes in the "data" extra, where ACTION_IMAGE_CAPTURE returns a bitmap when no
        // output Uri is given; the height is fixed at 300.
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888)));
    }

    /** Queues a request that, in its turn, opens 'started' and holds the queue until 'held' opens. */
    private static void queue(final CountDownLatch started, final CountDownLatch held) {
        // Blocking inside uri() holds the thread running it until held opens; an interrupted wait
        // or a server start failure is rethrown unchecked.
        HttpQueue.addTask(new HttpRequest() {
            public String uri() {
                started.countDown();
                try {
                    held.await();
                    return StandInServer.start().url("/nowhere");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void uploadsAPhotoAndSharesItsLink() throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        // Login returns a status string, and "activated" is the status expected for these
        // credentials.
        assertEquals("activated", Login.login(mActivity, "dana", "keynote"));
        ReplaceInfoUtil.post(new Nav("/gallery_upload"));
        mScreen = AppRunner.fragmentIn(mActivity, R.id.dual_panel_master).getView();
        Context context = AppRunner.context();
        // Gives the device a fixed ANDROID_ID before any upload is made.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");

        // the camera waits for its permission; the form comes from the profile
        assertEquals(View.GONE, mScreen.findViewById(R.id.fab_camera).getVisibility());
        AppRunner.grantLastPermission(mActivity);
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.fab_camera).getVisibility());
        assertEquals("dana@example.org", text(R.id.emailTxt));
        assertEquals("Dana Whitfield", text(R.id.nameTxt));

        // offline: only the message
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline; the previous info is kept so it
        // can be restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlertDialog loginProgress = ShadowAlertDialog.getLatestAlertDialog();
        mScreen.findViewById(R.id.fab_submit).performClick();
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), context.getString(R.string.internet_connection_required));
        // No new dialog opens offline: the latest one is still the one seen before the click.
        assertEquals(loginProgress, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(cm).setActiveNetworkInfo(online);

        // no e-mail and no image: both problems at once
        ((TextView) mScreen.findViewById(R.id.emailTxt)).setText("");
        // An empty e-mail and no image yet, so one alert lists both problems.
        String problems = message(submit());
        assertTrue(problems.contains(context.getString(R.string.enter_email)));
        assertTrue(problems.contains(context.getString(R.string.select_image)));

        // a picked picture that can't be read: the message
        mScreen.findViewById(R.id.fab_gallery).performClick();
        // Answers the gallery pick with a Uri to a file that was never written, so reading it
        // fails.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "none.jpg"))));
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), context.getString(R.string.generic_error_msg));

        // a photo from the camera: the server keeps it and answers its id
        ((TextView) mScreen.findViewById(R.id.emailTxt)).setText("dana@example.org");
        ((TextView) mScreen.findViewById(R.id.titleTxt)).setText("Keynote");
        // A photo 400 pixels wide; its width is checked later in what the server received.
        takePhoto(400);
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.fab_submit).getVisibility());
        assertEquals(context.getString(R.string.alert_gallery_post_success), message(submit()));
        AppRunner.waitShows(mActivity.findViewById(R.id.crouton_place), context.getString(R.string.gallery_photo_sent));
        // A successful post clears the title field.
        assertEquals("", text(R.id.titleTxt));
        // The server root comes from the CONFIG_upload_photo_server_root setting, and its photo
        // list is read directly over HTTP.
        String gallery = Settings.getString("CONFIG_upload_photo_server_root");
        JSONArray photos = new JSONArray(read(gallery + "photos"));
        // 41 is the id given to the first upload here; the later uploads are checked as 42 and 43.
        assertEquals(41, photos.getJSONObject(0).getInt("id"));
        assertEquals("Keynote", photos.getJSONObject(0).getString("content"));
        assertEquals("Dana Whitfield", photos.getJSONObject(0).getString("author"));

        // with "post to Facebook": a login, then the photo's link is shared
        ((TextView) mScreen.findViewById(R.id.emailTxt)).setText("dana@example.org");
        takePhoto(400);
        mScreen.findViewById(R.id.postToFacebook).performClick();
        mScreen.findViewById(R.id.fab_submit).performClick();
        // With the checkbox on, posting leads to a sign-in dialog before the share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() { // the sign-in of the stand-in provider
                return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username) != null;
            }
        });
        Login.type(mActivity, "dana@example.org", "fb");
        final Intent[] shared = new Intent[1];
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // The share intent is started from the application; intents other than SEND are
                // skipped while polling.
                shared[0] = shadowOf(mActivity.getApplication()).getNextStartedActivity();
                return shared[0] != null && Intent.ACTION_SEND.equals(shared[0].getAction());
            }
        });
        // The expected link is built for id 42, the second upload, and the shared text must end
        // with it.
        String link = GalleryPreview_Activity_Fragment.buildGalleryImageUrl(context, "42", true);
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        assertTrue(read(link).length() > 0);

        // a new photo taken while the last one waits to go: the one posted is sent
        CountDownLatch held = new CountDownLatch(1);
        // The held task blocks the queue, so the upload submitted next waits behind it.
        queue(new CountDownLatch(1), held);
        ((TextView) mScreen.findViewById(R.id.emailTxt)).setText("dana@example.org");
        takePhoto(400);
        ((CheckBox) mScreen.findViewById(R.id.postToFacebook)).setChecked(false);
        mScreen.findViewById(R.id.fab_submit).performClick();
        final AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the post finishes its main-thread steps before a new 200-wide
        // photo replaces the form's image.
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(200);
        // Releasing the hold lets the waiting upload run; the dialog change marks its end.
        held.countDown();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != terms;
            }
        });
        // Reading photo 43 as ISO-8859-1 and converting back gives the original bytes, one char
        // per byte. A width of 400 shows that the posted photo was sent, not the 200-wide one
        // taken afterwards.
        byte[] sent = read(gallery + "photo.php?id=43").getBytes("ISO-8859-1");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
        assertEquals(400, size.outWidth);

        // the server fails: the failure is shown
        System.setProperty("settings.CONFIG_upload_photo_server_root", StandInServer.start().url("/nowhere/"));
        ((TextView) mScreen.findViewById(R.id.emailTxt)).setText("dana@example.org");
        takePhoto(400);
        assertEquals(context.getString(R.string.alert_gallery_post_failure), message(submit()));

        // the user leaves before a failing upload ends: no dialog, and nothing breaks
        held = new CountDownLatch(1);
        queue(new CountDownLatch(1), held);
        takePhoto(400);
        mScreen.findViewById(R.id.fab_submit).performClick();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the screen while its upload is still queued.
        mActivity.onBackPressed();
        held.countDown();
        CountDownLatch ended = new CountDownLatch(1);
        // held is already open, so this task does not block; its start, signalled through ended,
        // proves the upload ahead of it has run.
        queue(ended, held);
        // Allows the queue up to 30 seconds to reach that task.
        assertTrue(ended.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog appeared after the screen was left.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token, and ISO-8859-1
            // maps each byte to one char; an empty body would throw NoSuchElementException.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }
}
