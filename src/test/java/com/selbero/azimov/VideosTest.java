/*
 * Drives the video list screen: a Nav to "/youtube_videos" is posted, the YoutubeVideoList_F
 * fragment is taken from the master panel, and the test waits for its adapter, its two rows and
 * both thumbnails before checking them. It then calls the adapter's getView and its
 * FileCache.Listener callback directly, to check that a late thumbnail for one item is not drawn
 * on a row rebound to another item. It also checks what a tap starts. Finally it blanks the feed
 * address setting and checks that the reopened screen gets no adapter.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.fragments.YoutubeVideoList_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Test
    public void listsTheFeedsVideosAndHandsATapToTheHost() throws Exception {
        // The controller's activity is cast to DualPanelActivity; every fragment lookup below
        // searches its master panel.
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        ReplaceInfoUtil.post(new Nav("/youtube_videos"));
        YoutubeVideoList_F screen = (YoutubeVideoList_F) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        final ListView list = screen.getListView();
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        assertTrue(list.isShown());
        // The served feed must give exactly two items, so this count pins down the whole feed.
        assertEquals(2, list.getAdapter().getCount());

        // a row as the list shows it (the adapter updates the row last bound to the thumbnail):
        // the title, then the thumbnail once it has come
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return list.getChildCount() == 2;
            }
        });
        // Child 1 is the second row. The next wait needs both children to hold a BitmapDrawable,
        // because thumbnails arrive after the titles.
        final View row = list.getChildAt(1);
        assertEquals("Advances in Stroke Care: highlights", ((TextView) row.findViewById(R.id.title)).getText());
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable
                        && ((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable;
            }
        });

        // a row recycled for the other video: a late thumbnail of the first is not drawn on it
        @SuppressWarnings("unchecked")
        ArrayAdapter<JSONObject> adapter = (ArrayAdapter<JSONObject>) list.getAdapter();
        // getView(0) builds a fresh row for item 0, and that row is then passed as the convertView
        // for item 1. The same view is rebound to the second video, which is the recycled-row
        // case.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        ImageView thumb = (ImageView) reused.findViewById(R.id.thumbnail);
        // With the drawable cleared first, any image the callback below sets on this view would
        // make the final check non-null.
        thumb.setImageDrawable(null);
        ((FileCache.Listener) adapter).resourceLoaded(
                adapter.getItem(0).getJSONObject("thumbnail").getString("sqDefault"), null, null, false);
        // Idling the main looper runs anything the callback posted for the first item's sqDefault
        // address before the drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thumb.getDrawable());

        // a tap hands the video to the host, which opens it
        row.performClick();
        // The tapped row is the second video, so the started intent must carry that video's watch
        // address on the StandInServer.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(StandInServer.start().url("/youtube/watch?v=v-stroke"), video.getDataString());

        // a video without its player: its row opens nothing
        adapter.getItem(0).remove("player");
        // A fresh row for item 0, whose player entry was just removed; a null next activity shows
        // the click started nothing.
        adapter.getView(0, null, list).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no feed address: nothing is loaded
        System.setProperty("settings.AUTH_youtube_feed_url", "");
        ReplaceInfoUtil.post(new Nav("/youtube_videos"));
        screen = (YoutubeVideoList_F) AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        // The pause gives any load time to run. The second fragmentIn call, whose result is
        // unused, runs pending fragment work before the adapter is checked.
        Thread.sleep(300);
        AppRunner.fragmentIn(activity, R.id.dual_panel_master);
        assertNull(screen.getListView().getAdapter());
    }
}
