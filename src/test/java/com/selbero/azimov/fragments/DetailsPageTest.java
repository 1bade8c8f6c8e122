/*
 * Tests the details page, DetailsView_Fragment, for events, venues, attendees, meetings and leads,
 * opened either by deep link or by posting a Nav. It also covers the collapsing header, reloads,
 * sharing from the page menu and the user's own picture. open() starts the app on a link, and
 * loaded() waits until the section pager has an adapter. find, one and count search the view tree,
 * tab() reads a tab's view through the private mTabController field, and menu() builds the page's
 * options menu. RecordingApi and Media let the picture test watch uploads and picks without a real
 * server or gallery.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.SubMenuBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.share.TellAFriendTest;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ShowAllLayout;
import com.selbero.azimov.view.TagView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 400 by 700 dp, so every page in these tests is laid out at that
 * one size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class DetailsPageTest {

    /**
     * Set by open() and used by menu(), share() and the picture test.
     */
    private DualPanelActivity mActivity;

    /** Starts the app on the deep link and waits for the page's tabs. */
    private DetailsView_Fragment open(String link) throws Exception {
        // Nav posts that replace the page reuse loaded() by itself, without restarting the app.
        mActivity = (DualPanelActivity) AppRunner.start(link).get();
        return loaded();
    }

    private DetailsView_Fragment loaded() throws Exception {
        final DetailsView_Fragment page = (DetailsView_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // A pager with an adapter marks the sections as built.
                return ((ViewPager) page.getView().findViewById(R.id.detail_pager_sections)).getAdapter() != null;
            }
        });
        return page;
    }

    private static <T extends View> List<T> find(View view, Class<T> type, String text, List<T> found) {
        // A null text matches any view of the type. Otherwise the view is cast to TextView, so
        // text filters only suit TextView types.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            found.add(type.cast(view));
        }
        // The search is depth-first with the parent before its children, so the list follows the
        // order of the view tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, text, found);
        }
        return found;
    }

    private static <T extends View> T one(View view, Class<T> type, String text) {
        List<T> found = find(view, type, text, new ArrayList<T>());
        // Exactly one match is required; on failure the message names the type and the text
        // searched for.
        assertEquals(type + " " + text, 1, found.size());
        return found.get(0);
    }

    private static View tab(DetailsView_Fragment page, int position) throws Exception {
        // mTabController is private, so reflection reads it. The second argument to getTabViewFor
        // is 0 in every call here.
        Field controller = DetailsView_Fragment.class.getDeclaredField("mTabController");
        controller.setAccessible(true);
        return ((DetailsTabController) controller.get(page)).getTabViewFor(position, 0);
    }

    private static int count(View view, int id) {
        // The view itself and every descendant with the id are counted.
        int n = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    private static int bar(DetailsView_Fragment page) {
        return page.getView().findViewById(R.id.bbv_bottom_bar).getVisibility();
    }

    @Test
    public void anEventsPage() throws Exception {
        // tab=2 in the link opens pager item 1, whose title is "Talks", so link tabs count from 1
        // and the pager counts from 0.
        DetailsView_Fragment page = open("aan://details?type=e&serial=1&tab=2");
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.detail_pager_sections);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Talks", pager.getAdapter().getPageTitle(1));
        View header = page.getView().findViewById(R.id.detail_header_content);
        one(header, TextView.class, "Welcome and keynote");
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.detail_tabs).getVisibility());
        assertEquals(View.GONE, bar(page));
        one(tab(page, 0), TextView.class, "The president opens the meeting.");

        // the five talks, folded after three; "Show all" unfolds them
        ShowAllLayout talks = one(tab(page, 1), ShowAllLayout.class, null);
        // Of the five talks, three show while the list is folded.
        assertEquals(3, count(talks, R.id.venue_content_layout));
        ((View) one(talks, TextView.class, "Show all").getParent()).performClick();
        assertEquals(5, count(talks, R.id.venue_content_layout));
        one(talks, TextView.class, "Show less");

        // The favorite flag is read before and after the click, so a change in either direction
        // passes.
        boolean favorite = new Event(1).isFavorite();
        one(header, FavoriteView.class, null).performClick();
        assertNotEquals(favorite, new Event(1).isFavorite());

        // a venue row opens the venue's page: one tab, so no strip; its sessions by name
        ((View) find(tab(page, 0), TextView.class, "Hall A", new ArrayList<TextView>()).get(0).getParent()).performClick();
        page = loaded();
        assertEquals("v", page.getNav().getQueryString("type"));
        // A venue page has only one tab, so the tab strip is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.detail_tabs).getVisibility());
        one(tab(page, 0), TextView.class, "Opening Plenary");
    }

    /** The page's section thread and the main thread read the same object at once: both see it whole. */
    @Test
    public void anObjectIsReadWholeBeforeItCountsAsRead() throws Exception {
        AppRunner.start(null);
        // Fifty rounds raise the chance that the two reads really overlap.
        for (int i = 0; i < 50; i++) {
            Venue venue = new Venue(1);
            // The barrier releases the helper thread and the main thread together, so both call
            // name() on the same fresh Venue at about the same time.
            CyclicBarrier both = new CyclicBarrier(2);
            String[] sections = new String[1];
            Thread thread = new Thread(() -> {
                try {
                    both.await();
                } catch (Exception e) {
                    // The lambda cannot throw checked exceptions, so a failed await is wrapped.
                    throw new IllegalStateException(e);
                }
                sections[0] = venue.name();
            });
            thread.start();
            both.await();
            assertEquals("Hall A", venue.name());
            // join() makes the helper thread's write to sections[0] visible to the main thread
            // before it is read.
            thread.join();
            assertEquals("Hall A", sections[0]);
        }
    }

    @Test
    public void attendeeMeetingAndLeadPages() throws Exception {
        DetailsView_Fragment page = open("aan://details?type=a&serial=1");
        // The attendee's first tab shows three tags, exactly one of which is "Imaging".
        assertEquals(3, find(tab(page, 0), TagView.class, null, new ArrayList<TagView>()).size());
        one(tab(page, 0), TagView.class, "Imaging");
        one(tab(page, 1), TextView.class, "Keynote");

        // A meeting is built and saved, so it can be opened by its serial through "/agenda_item".
        Meeting meeting = new Meeting("M-9");
        meeting.setName("Board lunch");
        meeting.setStartTime("2030-04-28 12:00:00");
        meeting.setEndTime("2030-04-28 13:00:00");
        meeting.addAttendee(new MeetingAttendee("A-502", "Ravi Menon", "accepted"));
        meeting.saveToDb();
        ReplaceInfoUtil.post(new Nav("/agenda_item?type=m&serial=" + meeting.serial()));
        page = loaded();
        one(page.getView(), TextView.class, "Ravi Menon");
        // editing=1 opens the same meeting in edit form, with the bottom bar showing.
        ReplaceInfoUtil.post(new Nav("/agenda_item?type=m&editing=1&serial=" + meeting.serial()));
        page = loaded();
        assertEquals(View.VISIBLE, bar(page));
        // The first EditText holding the name is changed and then saved.
        find(page.getView(), EditText.class, "Board lunch", new ArrayList<EditText>()).get(0).setText("Board dinner");
        one(page.getView(), TextView.class, "Save").performClick();
        page = loaded();
        // After saving, the page is back in view mode: the bar is gone and the header shows the
        // new name.
        assertEquals(View.GONE, bar(page));
        one(page.getView().findViewById(R.id.detail_header_content), TextView.class, "Board dinner");

        ContentValues lead = new ContentValues();
        lead.put("name", "Sam Lee");
        lead.put("email", "sam@example.org");
        lead.put("synchronised", 1);
        // The lead row is inserted straight into the user database. The returned row id serves as
        // the lead's serial.
        long id = UserData.getInstance().getdb().insert(Lead.TABLE_NAME, null, lead);
        ReplaceInfoUtil.post(new Nav("/lead?type=lead&serial=" + id));
        page = loaded();
        one(page.getView(), TextView.class, "sam@example.org");
        ((android.support.v7.view.menu.MenuBuilder) menu(page)).performIdentifierAction(R.id.menu_item_edit, 0);
        page = loaded();
        // The note goes into the last empty EditText of the edit form.
        List<EditText> empty = find(page.getView(), EditText.class, "", new ArrayList<EditText>());
        empty.get(empty.size() - 1).setText("Met at booth 112");
        one(page.getView(), TextView.class, "Save").performClick();
        page = loaded();
        one(page.getView(), TextView.class, "Met at booth 112");
        // Saving an edit resets synchronised from 1 to 0.
        assertEquals("0", new Lead(id).getValue("synchronised"));
    }

    @Test
    public void theHeaderCollapsesAndThePageReloads() throws Exception {
        // blurred: the picture, blurred behind the header, and the title that fades in
        File face = new File(AppRunner.context().getCacheDir(), "face.png");
        // An 80 by 80 PNG in the cache directory becomes attendee 2's picture by file URL. The
        // update runs after the app has started.
        png(face, 80, 80);
        AppRunner.start(null);
        Database.getDB().execSQL("UPDATE attendee SET picture_url = '" + Uri.fromFile(face) + "' WHERE serial = 2");
        // The flag is cleared in the finally block so the later pages in this test are not
        // blurred.
        System.setProperty("settings.CONFIG_details_enable_blurred_bg", "1");
        try {
            final DetailsView_Fragment page = open("aan://details?type=a&serial=2");
            final View header = page.getView().findViewById(R.id.detail_header);
            // The wait ends only when both the header picture and the blurred background hold a
            // drawable.
            AppRunner.waitFor(new AppRunner.Condition() {
                public boolean holds() {
                    return picture(page) != null
                            && ((ImageView) header.findViewById(R.id.detail_header_background)).getDrawable() != null;
                }
            });
            // A scroll of 5000 collapses the header: it moves up, its content fades to 0 and the
            // title span reaches alpha 255. A scroll of 0 undoes both.
            BusProvider.post(new OnDetailListScrollEvent(5000));
            assertTrue(header.getTranslationY() < 0);
            assertEquals(0f, page.getView().findViewById(R.id.detail_header_content).getAlpha(), 0f);
            assertEquals(255, titleAlpha());
            BusProvider.post(new OnDetailListScrollEvent(0));
            assertEquals(0f, header.getTranslationY(), 0f);
            assertEquals(0, titleAlpha());
        } finally {
            System.clearProperty("settings.CONFIG_details_enable_blurred_bg");
        }

        DetailsView_Fragment page = open("aan://details?type=e&serial=2");
        // Event 2's description is changed in the database, and RefreshDetailSections makes the
        // open page read it again.
        Database.getDB().execSQL("UPDATE event SET description = 'Moved to Hall B.' WHERE serial = 2");
        BusProvider.post(new RefreshDetailSections());
        one(tab(page, 0), TextView.class, "Moved to Hall B.");

        // the user's own page reloads when the profile changes
        Sync.saveLoginReply(AppRunner.context(), new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));
        // The saved login is attendee 1, so this page is the user's own and reloads on
        // OnAttendeeProfileUpdated.
        page = open("aan://details?type=a&serial=1");
        Database.getDB().execSQL("UPDATE attendee SET subtitle = 'Past President' WHERE serial = 1");
        BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
        one(page.getView().findViewById(R.id.detail_header_content), TextView.class, "Past President");
    }

    private android.view.Menu menu(DetailsView_Fragment page) {
        // A fresh MenuBuilder is used on each call, and the page fills it through
        // onCreateOptionsMenu.
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(mActivity);
        page.onCreateOptionsMenu(menu, mActivity.getMenuInflater());
        return menu;
    }

    private static boolean logged(String tag, String message) {
        // Only a log item whose whole message equals the given text under the tag counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Chooses the app in the share item's submenu; gives the one activity that it started. */
    private Intent share(MenuBuilder menu, String label) throws Exception {
        // Performing the share item builds its submenu, which holds one entry for each of the five
        // installed apps.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        SubMenuBuilder apps = (SubMenuBuilder) menu.findItem(R.id.menu_item_share).getSubMenu();
        assertEquals(5, apps.size());
        // Every entry whose title equals the label is performed.
        for (int i = 0; i < apps.size(); i++) {
            if (label.equals(apps.getItem(i).getTitle().toString())) {
                apps.performItemAction(apps.getItem(i), 0);
            }
        }
        if (label.equals("Facebook")) { // the first share asks for the sign-in of the stand-in provider
            Login.type(mActivity, "dana@example.org", "fb");
        }
        final Intent[] started = new Intent[1];
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // The assignment inside the condition keeps the intent that ended the wait.
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        // A second started activity would mean the single choice started two.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return started[0];
    }

    @Test
    public void sharing() throws Exception {
        // Five apps are installed, which is what gives the five-entry share submenu.
        TellAFriendTest.install("Messages", "com.android.mms");
        TellAFriendTest.install("Twitter", "com.twitter.android");
        TellAFriendTest.install("Facebook", "com.facebook.katana");
        TellAFriendTest.install("Gmail", "com.google.android.gm");
        TellAFriendTest.install("This app", AppRunner.context().getPackageName());
        // The sharable-types list decides which pages get a share item: the event page gets none,
        // while the attendee page gets one.
        System.setProperty("settings.CONFIG_sharable_detail_types", "[\"speaker\"]");
        // With this flag set, a share also writes the log line that is checked at the end.
        System.setProperty("settings.CONFIG_umbel_enabled", "1");
        try {
            assertNull(menu(open("aan://details?type=e&serial=1")).findItem(R.id.menu_item_share));
            MenuBuilder menu = (MenuBuilder) menu(open("aan://details?type=a&serial=2"));

            // each app once: Messages without the subject, Twitter its message, Facebook the share
            Intent sms = share(menu, "Messages");
            assertEquals("com.android.mms", sms.getComponent().getPackageName());
            assertFalse(sms.hasExtra(Intent.EXTRA_SUBJECT));
            String text = sms.getStringExtra(Intent.EXTRA_TEXT);
            // The text starts with the headline and ends with the subtitle on a line of its own.
            assertTrue(text, text.startsWith("Ravi Menon at Annual Meeting") && text.endsWith("\nProfessor of Neurology"));
            // The Twitter message is only the text's first line.
            assertEquals(text.split("\n")[0], share(menu, "Twitter").getStringExtra(Intent.EXTRA_TEXT));
            Intent facebook = share(menu, "Facebook");
            assertEquals("com.facebook.katana", facebook.getPackage());
            // The Facebook intent is aimed at the app's package and holds the full text within its
            // own.
            assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains(text));

            // other apps get the share intent
            assertEquals("Ravi Menon", share(menu, "Gmail").getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(text, share(menu, "This app").getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(logged("Umbel", "Sharing," + mActivity.getString(R.string.app_name)));
        } finally {
            System.clearProperty("settings.CONFIG_sharable_detail_types");
            System.clearProperty("settings.CONFIG_umbel_enabled");
        }
    }

    /** The attendee api of the test: records the picture calls and answers that they worked. */
    public static class RecordingApi extends AttendeeApiWithUsernamePassword {
        /**
         * The list is static and never cleared, so the tests check it with contains.
         */
        static final List<String> sCalls = new ArrayList<>();

        @Override
        public void importPhoto(Activity activity, String path, OnFinishListener listener) {
            sCalls.add("upload " + path);
            // Each override reports success at once, on the calling thread.
            listener.onFinish(true);
        }

        @Override
        public void importPhoto(Activity activity, SocialNetwork network, OnFinishListener listener) {
            sCalls.add("import " + network);
            listener.onFinish(true);
        }

        @Override
        public void removePhoto(OnFinishListener listener) {
            sCalls.add("remove");
            listener.onFinish(true);
        }
    }

    /** The media store of the test: the picked picture's file. */
    public static class Media extends ContentProvider {
        /**
         * The path that query returns; when it is null the cursor is empty, which is the
         * pick-without-a-file case.
         */
        static String sPath;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the requested projection, and its one row holds only sPath.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (sPath != null) {
                cursor.addRow(new Object[]{sPath});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void choose(DetailsView_Fragment page, int choice) {
        // Opens the picture options dialog. By this test's own use, choice 0 is the gallery, 1 the
        // camera, 2 the social import and 4 removal.
        one(page.getView(), Button.class, "Change picture").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private static void png(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap of the given size, compressed as a PNG at quality 100.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Bitmap picture(DetailsView_Fragment page) {
        ImageView picture = (ImageView) page.getView().findViewById(R.id.header_picture);
        // Returns null while the picture is hidden or is not a bitmap.
        return picture.getVisibility() == View.VISIBLE && picture.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
    }

    private void waitForCall(final String call) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return RecordingApi.sCalls.contains(call);
            }
        });
    }

    /**
     * Robolectric records a runtime permission request as a started activity with this action.
     */
    private static final String ASK_PERMISSION = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void theUsersOwnPicture() throws Exception {
        // The property names the API class, and clearInstance drops any cached instance so
        // RecordingApi is used.
        System.setProperty("settings.CONFIG_class_attendee_sync_api", RecordingApi.class.getName());
        AttendeeApi.clearInstance();
        Sync.saveLoginReply(AppRunner.context(), new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));
        final DetailsView_Fragment page = open("aan://details?type=a&serial=1");
        ShadowActivity activity = shadowOf(mActivity);

        // the gallery: the permission first, then the picker; the picked picture shows and goes up
        choose(page, 0);
        // Without the storage permission, the gallery choice first asks for it.
        assertEquals(ASK_PERMISSION, activity.getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result is fed straight to the page, which then starts the picker.
        page.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Media.sPath = new File(mActivity.getCacheDir(), "picked.png").getPath();
        png(new File(Media.sPath), 40, 60);
        // The provider answers under the "media" authority, so the picked content Uri resolves to
        // sPath.
        Robolectric.setupContentProvider(Media.class, "media");
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitForCall("upload " + Media.sPath);
        // The picked 40 by 60 image shows at its full height of 60.
        assertEquals(60, picture(page).getHeight());

        // the camera (allowed): a portrait photo is squared, shown, sent, then deleted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose(page, 1);
        ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
        // The camera intent's EXTRA_OUTPUT names the file that the photo is written to.
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(photo, 30, 50);
        activity.receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitForCall("upload " + photo.getPath());
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                // The 30 by 50 portrait photo is cropped to 30 by 30.
                return picture(page).getWidth() == 30 && picture(page).getHeight() == 30;
            }
        });
        // The photo file is deleted once it has been sent.
        assertFalse(photo.exists());

        // a pick without a file, and a photo that can't be read: each says so
        View screen = mActivity.getWindow().getDecorView();
        // A null path makes the media query return no row, which gives the error message.
        Media.sPath = null;
        choose(page, 0);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        AppRunner.waitShows(screen, mActivity.getString(R.string.error_creating_picture));
        // The shown message is cancelled so the next wait must see a new one.
        Crouton.cancelAllCroutons();
        // With invalid image data refused, the new camera result can't be decoded, which gives the
        // same error.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        choose(page, 1);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppRunner.waitShows(screen, mActivity.getString(R.string.error_creating_picture));

        choose(page, 2);
        assertTrue(RecordingApi.sCalls.contains("import FACEBOOK"));

        // removing: offline only the message; online the picture goes at once
        ConnectivityManager network = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app offline, so removal only shows the message.
        shadowOf(network).setActiveNetworkInfo(null);
        choose(page, 4);
        assertFalse(RecordingApi.sCalls.contains("remove"));
        shadowOf(network).setActiveNetworkInfo(online);
        choose(page, 4);
        assertTrue(RecordingApi.sCalls.contains("remove"));
        assertNull(picture(page));
        // Removal stores an empty external picture URL.
        assertEquals("", Sync.getExtPreferences().get("external_user_picture_url", null));
        // The property and the cached API are reset so later tests use the normal API.
        System.clearProperty("settings.CONFIG_class_attendee_sync_api");
        AttendeeApi.clearInstance();
    }

    private int titleAlpha() {
        Spanned title = (Spanned) mActivity.getSupportActionBar().getTitle();
        // The first AlphaForegroundColorSpan in the title carries the fade, and its colour's alpha
        // runs from 0 to 255.
        AlphaForegroundColorSpan span = title.getSpans(0, title.length(), AlphaForegroundColorSpan.class)[0];
        return android.graphics.Color.alpha(span.getForegroundColor());
    }
}
