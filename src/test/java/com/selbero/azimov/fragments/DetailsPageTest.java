package com.selbero.azimov.fragments;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ShowAllLayout;
import com.selbero.azimov.view.TagView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class DetailsPageTest {

    private DualPanelActivity mActivity;

    /** Starts the app on the deep link and waits for the page's tabs. */
    private DetailsView_Fragment open(String link) throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(link).get();
        return loaded();
    }

    private DetailsView_Fragment loaded() throws Exception {
        final DetailsView_Fragment page = (DetailsView_Fragment) AppRunner.fragmentIn(mActivity, R.id.dual_panel_master);
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return ((ViewPager) page.getView().findViewById(R.id.detail_pager_sections)).getAdapter() != null;
            }
        });
        return page;
    }

    private static <T extends View> List<T> find(View view, Class<T> type, String text, List<T> found) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, text, found);
        }
        return found;
    }

    private static <T extends View> T one(View view, Class<T> type, String text) {
        List<T> found = find(view, type, text, new ArrayList<T>());
        assertEquals(type + " " + text, 1, found.size());
        return found.get(0);
    }

    private static View tab(DetailsView_Fragment page, int position) throws Exception {
        Field controller = DetailsView_Fragment.class.getDeclaredField("mTabController");
        controller.setAccessible(true);
        return ((DetailsTabController) controller.get(page)).getTabViewFor(position, 0);
    }

    private static int count(View view, int id) {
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
        assertEquals(3, count(talks, R.id.venue_content_layout));
        ((View) one(talks, TextView.class, "Show all").getParent()).performClick();
        assertEquals(5, count(talks, R.id.venue_content_layout));
        one(talks, TextView.class, "Show less");

        boolean favorite = new Event(1).isFavorite();
        one(header, FavoriteView.class, null).performClick();
        assertNotEquals(favorite, new Event(1).isFavorite());

        // a venue row opens the venue's page: one tab, so no strip; its sessions by name
        ((View) find(tab(page, 0), TextView.class, "Hall A", new ArrayList<TextView>()).get(0).getParent()).performClick();
        page = loaded();
        assertEquals("v", page.getNav().getQueryString("type"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.detail_tabs).getVisibility());
        one(tab(page, 0), TextView.class, "Opening Plenary");
    }

    @Test
    public void attendeeMeetingAndLeadPages() throws Exception {
        DetailsView_Fragment page = open("aan://details?type=a&serial=1");
        assertEquals(3, find(tab(page, 0), TagView.class, null, new ArrayList<TagView>()).size());
        one(tab(page, 0), TagView.class, "Imaging");
        one(tab(page, 1), TextView.class, "Keynote");

        Meeting meeting = new Meeting("M-9");
        meeting.setName("Board lunch");
        meeting.setStartTime("2030-04-28 12:00:00");
        meeting.setEndTime("2030-04-28 13:00:00");
        meeting.addAttendee(new MeetingAttendee("A-502", "Ravi Menon", "accepted"));
        meeting.saveToDb();
        ReplaceInfoUtil.post(new Nav("/agenda_item?type=m&serial=" + meeting.serial()));
        page = loaded();
        one(page.getView(), TextView.class, "Ravi Menon");
        ReplaceInfoUtil.post(new Nav("/agenda_item?type=m&editing=1&serial=" + meeting.serial()));
        page = loaded();
        assertEquals(View.VISIBLE, bar(page));
        find(page.getView(), EditText.class, "Board lunch", new ArrayList<EditText>()).get(0).setText("Board dinner");
        one(page.getView(), TextView.class, "Save").performClick();
        page = loaded();
        assertEquals(View.GONE, bar(page));
        one(page.getView().findViewById(R.id.detail_header_content), TextView.class, "Board dinner");

        ContentValues lead = new ContentValues();
        lead.put("name", "Sam Lee");
        lead.put("email", "sam@example.org");
        lead.put("synchronised", 1);
        long id = UserData.getInstance().getdb().insert(Lead.TABLE_NAME, null, lead);
        ReplaceInfoUtil.post(new Nav("/lead?type=lead&serial=" + id));
        page = loaded();
        one(page.getView(), TextView.class, "sam@example.org");
        ((android.support.v7.view.menu.MenuBuilder) menu(page)).performIdentifierAction(R.id.menu_item_edit, 0);
        page = loaded();
        List<EditText> empty = find(page.getView(), EditText.class, "", new ArrayList<EditText>());
        empty.get(empty.size() - 1).setText("Met at booth 112");
        one(page.getView(), TextView.class, "Save").performClick();
        page = loaded();
        one(page.getView(), TextView.class, "Met at booth 112");
        assertEquals("0", new Lead(id).getValue("synchronised"));
    }

    @Test
    public void theHeaderCollapsesAndThePageReloads() throws Exception {
        System.setProperty("settings.CONFIG_details_transparent_action_bar_enabled", "1");
        try {
            DetailsView_Fragment page = open("aan://details?type=a&serial=1");
            View header = page.getView().findViewById(R.id.detail_header);
            BusProvider.post(new OnDetailListScrollEvent(5000));
            assertTrue(header.getTranslationY() < 0);
            assertEquals(0f, page.getView().findViewById(R.id.detail_header_content).getAlpha(), 0f);
            assertEquals(255, titleAlpha());
            BusProvider.post(new OnDetailListScrollEvent(0));
            assertEquals(0f, header.getTranslationY(), 0f);
            assertEquals(0, titleAlpha());
        } finally {
            System.clearProperty("settings.CONFIG_details_transparent_action_bar_enabled");
        }

        DetailsView_Fragment page = open("aan://details?type=e&serial=2");
        Database.getDB().execSQL("UPDATE event SET description = 'Moved to Hall B.' WHERE serial = 2");
        BusProvider.post(new RefreshDetailSections());
        one(tab(page, 0), TextView.class, "Moved to Hall B.");

        // the user's own page reloads when the profile changes
        Sync.saveLoginReply(AppRunner.context(), new JSONObject(
                "{\"token\":\"token-A-501\",\"attendee\":{\"serial\":1,\"original_serial\":\"A-501\"}}"));
        page = open("aan://details?type=a&serial=1");
        Database.getDB().execSQL("UPDATE attendee SET subtitle = 'Past President' WHERE serial = 1");
        BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
        one(page.getView().findViewById(R.id.detail_header_content), TextView.class, "Past President");
    }

    private android.view.Menu menu(DetailsView_Fragment page) {
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(mActivity);
        page.onCreateOptionsMenu(menu, mActivity.getMenuInflater());
        return menu;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sharing() throws Exception {
        System.setProperty("settings.CONFIG_sharable_detail_types", "[\"speaker\"]");
        System.setProperty("settings.CONFIG_umbel_enabled", "1");
        try {
            assertNull(menu(open("aan://details?type=e&serial=1")).findItem(R.id.menu_item_share));
            MenuItem item = menu(open("aan://details?type=a&serial=2")).findItem(R.id.menu_item_share);
            ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
            Method get = model.getDeclaredMethod("get", Context.class, String.class);
            get.setAccessible(true);
            Method getIntent = model.getDeclaredMethod("getIntent");
            getIntent.setAccessible(true);
            Intent shared = (Intent) getIntent.invoke(get.invoke(null, mActivity, field(provider, "mShareHistoryFileName")));
            assertEquals("Ravi Menon", shared.getStringExtra(Intent.EXTRA_SUBJECT));
            String text = shared.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("Ravi Menon at Annual Meeting") && text.endsWith("\nProfessor of Neurology"));

            ShareActionProvider.OnShareTargetSelectedListener listener =
                    (ShareActionProvider.OnShareTargetSelectedListener) field(provider, "mOnShareTargetSelectedListener");
            Intent sms = new Intent(shared).setComponent(new ComponentName("com.android.mms", "com.android.mms.Compose"));
            listener.onShareTargetSelected(provider, sms);
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            assertEquals("com.android.mms", started.getComponent().getPackageName());
            assertFalse(started.hasExtra(Intent.EXTRA_SUBJECT));
            assertTrue(logged("GameApi", "action SHARE_SMS attendee:2"));
            listener.onShareTargetSelected(provider, new Intent(shared).setComponent(new ComponentName("com.google.android.gm", "Compose")));
            assertTrue(logged("GameApi", "action SHARE_EMAIL attendee:2"));
            listener.onShareTargetSelected(provider, new Intent(shared).setComponent(new ComponentName(mActivity.getPackageName(), "X")));
            assertTrue(logged("Umbel", "Sharing," + mActivity.getString(R.string.app_name)));
        } finally {
            System.clearProperty("settings.CONFIG_sharable_detail_types");
            System.clearProperty("settings.CONFIG_umbel_enabled");
        }
    }

    private int titleAlpha() {
        Spanned title = (Spanned) mActivity.getSupportActionBar().getTitle();
        AlphaForegroundColorSpan span = title.getSpans(0, title.length(), AlphaForegroundColorSpan.class)[0];
        return android.graphics.Color.alpha(span.getForegroundColor());
    }
}
