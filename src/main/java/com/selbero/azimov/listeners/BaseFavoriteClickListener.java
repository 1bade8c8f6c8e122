package com.selbero.azimov.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.view.FavoriteView;

import java.util.Collections;

/**
 * Click on a favorite button: by default it adds the object to the user's favorites or removes
 * it, tracks that, tells the app through the bus, redraws the button and starts a favorite sync
 * when that is on. Subclasses change what a click does in runOnClick.
 */
public class BaseFavoriteClickListener implements View.OnClickListener {

    protected final Favorite mFavorite;
    protected final FragmentActivity mActivity;
    protected final FavoriteView mFavoriteView;

    public BaseFavoriteClickListener(Favorite favorite, FragmentActivity activity, FavoriteView favoriteView) {
        mFavorite = favorite;
        mActivity = activity;
        mFavoriteView = favoriteView;
    }

    @Override
    public final void onClick(View v) {
        runOnClick(v);
    }

    /**
     * Toggles the favorite.
     */
    protected void runOnClick(View v) {
        DataObject object = mFavorite.getDataObject();
        if (object == null) {
            return;
        }
        int active = mFavorite.getFavoriteStatus() == FavoriteStatus.FAVORITED ? 0 : 1;
        setActive(object, active);
        onFavoriteChanged(object, active);
    }

    /**
     * Stores the object's new favorite value as a local change (to be synced): 0 removes it
     * (the row is kept for the sync), 1 or more makes it a favorite of that degree.
     */
    protected void setActive(DataObject object, int active) {
        Context context = mActivity;
        if (object instanceof Event) {
            Event event = (Event) object;
            if (active == 0) {
                EventFavorites.deactivateEvent(context, event);
            } else {
                EventFavorites.addEvent(context, event.serial(), 0, active, null);
            }
        } else if (object instanceof Index) {
            IndexFavorites.addIndex((Index) object, 0, active, null);
        } else if (object instanceof Venue) {
            VenueFavorites.addVenue((Venue) object, 0, context, active, null);
        } else if (object instanceof Attendee) {
            AttendeeFavorites.addAttendee((Attendee) object, 0, active, null);
        }
    }

    /**
     * After a change: tracks it (label: the screen of the button), posts it on the bus, redraws
     * the button and syncs when sync on click is on and an attendee is signed in.
     */
    protected void onFavoriteChanged(DataObject object, int active) {
        AnalyticsUtils.getInstance().trackEvent("favorite", active > 0 ? "add" : "remove",
                mFavoriteView != null ? mFavoriteView.getAnalyticsPage() : null, object.serial());

        BusProvider.post(new FavoriteChange(
                Collections.singletonList(new FavoriteChange.FavoriteInfo(object, null, active)), this));

        if (mFavoriteView != null) {
            mFavoriteView.refresh();
        }

        FavoriteSyncApi syncApi = FavoriteSyncApi.getInstance();
        // signed out, the change waits for the first sync after login
        if (syncApi != null && syncApi.isAutoSyncOnFavoriteEnabled() && AttendeeApi.getInstance().getCurrentAttendee() != null) {
            syncApi.syncFavorites(null);
        }
    }

    /**
     * Shows a warning dialog with one button.
     */
    protected void showWarningDialogWithMessage(String message, String title, String button,
                                                DialogInterface.OnClickListener onClickListener) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, onClickListener)
                .show();
    }
}
