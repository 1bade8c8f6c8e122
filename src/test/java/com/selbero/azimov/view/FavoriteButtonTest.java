/*
 * Checks the favorite button, FavoriteView, against the EventFavorites store. A tap toggles or
 * ranks an event's favorite state, swaps the icon, posts a FavoriteChange and marks the change for
 * syncing. The test object registers itself on the bus, so its two subscriber methods record the
 * latest change and the latest sync result for the waits and assertions below. The first test
 * takes one button through signed-out taps, a login with a sync, sync on click turned off and a
 * three-rank setting, then checks which favorite type the factory gives other objects. The second
 * test checks that a session needing registration shows a dialog instead of becoming a favorite.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pritelor.aan.AanRegistrationFavorite;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.AzimovFavorite;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Login;
import com.selbero.azimov.services.SyncRun;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteButtonTest {

    /**
     * Written by the bus subscriber and read after a tap; it holds only the latest change.
     */
    private FavoriteChange mChange;
    private DualPanelActivity mActivity;
    /**
     * volatile so that a write from whatever thread delivers the bus event is seen by the polling
     * loop in waitFor.
     */
    private volatile boolean mSynced;

    @Subscribe
    public void onSynced(FavoriteSyncApi.OnFavoriteSyncFinished finished) {
        // A failed sync sets the flag back to false, so the wait below ends only on a successful
        // one.
        mSynced = finished.isSuccess();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChange change) {
        mChange = change;
    }

    /**
     * Starts the activity again for every button and binds a new view to the event with that
     * serial; the empty string is passed as is.
     */
    private FavoriteView button(long serial) throws Exception {
        mActivity = (DualPanelActivity) AppRunner.start(null).get();
        FavoriteView view = new FavoriteView(mActivity);
        view.initFavoriteViewWith(new Event(serial), "", mActivity);
        return view;
    }

    private boolean shows(FavoriteView view, int drawable) {
        Drawable icon = ((ImageView) view.getChildAt(1)).getDrawable();
        // Drawables are compared by constant state because each getDrawable call gives a new
        // instance; child 1 of the button is taken to be the icon.
        return icon.getConstantState().equals(ContextCompat.getDrawable(mActivity, drawable).getConstantState());
    }

    @Test
    public void aTapTogglesTheFavoriteTellsTheAppAndSyncs() throws Exception {
        FavoriteView view = button(2);
        // Registered after the button is built, so only events from later taps are recorded.
        BusProvider.register(this);
        assertTrue(view.getFavorite() instanceof AzimovFavorite);
        assertTrue(shows(view, R.drawable.btn_favorite_0));

        // signed out: a favorite, kept for the first sync after login
        view.performClick();
        assertTrue(EventFavorites.isFavorite(2));
        assertTrue(shows(view, R.drawable.btn_favorite_1));
        assertTrue(mChange.concerns(new Event(2)));
        // Signed out, the one tap leaves exactly one unsynchronised favorite waiting for the first
        // sync after login.
        assertEquals(1, SyncRun.count(EventFavorites.getUnSynchronisedExt()));

        assertEquals("activated", Login.login(mActivity, "dana", "keynote"));
        FavoriteView poster = new FavoriteView(mActivity);
        poster.initFavoriteViewWith(new Event(4), "", mActivity);
        // A tap on a second event while signed in starts a sync, which also pushes the favorite
        // kept from before the login.
        poster.performClick();
        AppRunner.waitFor(new AppRunner.Condition() {
            @Override
            public boolean holds() {
                return mSynced;
            }
        });
        assertEquals(0, SyncRun.count(EventFavorites.getUnSynchronisedExt())); // pushed
        assertTrue(EventFavorites.isFavorite(2) && EventFavorites.isFavorite(4));
        assertTrue(EventFavorites.isFavorite(1)); // the itinerary's required session came back
        // No request recorded by StandInServer may contain a null path segment or a null profGuid.
        for (String request : StandInServer.start().requests()) {
            assertFalse(request, request.contains("/null") || request.contains("profGuid=null"));
        }

        System.setProperty("settings.CONFIG_favorite_sync_on_click", "false");
        // With sync on click off, this tap only clears the favorite locally and swaps the icon
        // back.
        view.performClick();
        assertFalse(EventFavorites.isFavorite(2));
        assertTrue(shows(view, R.drawable.btn_favorite_0));

        // ranks: 0 -> 1 -> 2 -> 0
        System.setProperty("settings.CONFIG_favorite_degree_max", "3");
        // refresh reads the settings again, so with a maximum of 3 the button now holds a
        // RankingFavorite.
        view.refresh();
        assertTrue(view.getFavorite() instanceof RankingFavorite);
        view.performClick();
        view.performClick();
        // Two taps from 0 give rank 2, while event 4 keeps the rank 1 it got from its single tap.
        assertEquals(2, EventFavorites.getFavoriteStatus(2));
        assertTrue(shows(view, R.drawable.btn_favorite_2));
        assertEquals(1, EventFavorites.getFavoriteStatus(4));
        new RankingFavorite(new Event(4)); // another rank: this favorite's icon stays
        assertTrue(view.getFavorite().getIcon(mActivity).getConstantState()
                .equals(ContextCompat.getDrawable(mActivity, R.drawable.btn_favorite_2).getConstantState()));
        view.performClick();
        // A third tap wraps rank 2 back to 0 because the maximum is 3.
        assertEquals(0, EventFavorites.getFavoriteStatus(2));
        System.clearProperty("settings.CONFIG_favorite_degree_max");

        // what the factory gives other objects
        IFavoriteFactory factory = Product.getInstance().getFavoriteFactory();
        // Null and a venue both get a hidden favorite, a meeting gets one that can't be toggled,
        // and event 4 gets the plain kind.
        assertTrue(factory.getFavorite(null) instanceof HiddenFavorite);
        assertTrue(factory.getFavorite(new Venue(1)) instanceof HiddenFavorite); // not in the favorite tabs
        assertTrue(factory.getFavorite(new Meeting(1)) instanceof UnfavoritableFavorite);
        assertTrue(factory.getFavorite(new Event(4)) instanceof AzimovFavorite); // a poster
    }

    @Test
    public void aSessionThatNeedsRegistrationAsksToRegisterOnTheWebsite() throws Exception {
        FavoriteView view = button(3);
        // Event 3 needs registration, so the factory gives this button an AanRegistrationFavorite.
        assertTrue(view.getFavorite() instanceof AanRegistrationFavorite);
        view.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hands-on Skills Workshop", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This course requires pre-registration"));
        // The tap opened the dialog with the session's title and stored no active state for the
        // event.
        assertNull(EventFavorites.getEventActiveState(3));

        // Once set, the title setting replaces the session title on the next tap's dialog.
        System.setProperty("settings.SEMANTICS_AAN_alert_register_on_website_title", "Register first");
        view.performClick();
        assertEquals("Register first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        System.clearProperty("settings.SEMANTICS_AAN_alert_register_on_website_title");
    }
}
