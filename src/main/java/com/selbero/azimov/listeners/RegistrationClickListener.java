package com.selbero.azimov.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on the favorite of a session that needs registration: it is added like a plain
 * favorite, unless its time overlaps a registered session already in the agenda; then a warning
 * names that session and nothing changes. Removing works as for a plain favorite.
 */
public class RegistrationClickListener extends BaseFavoriteClickListener {

    public RegistrationClickListener(RegistrationFavorite favorite, FragmentActivity activity, FavoriteView favoriteView) {
        super(favorite, activity, favoriteView);
    }

    @Override
    protected void runOnClick(View v) {
        DataObject object = mFavorite.getDataObject();
        if (object instanceof Event && mFavorite.getFavoriteStatus() != FavoriteStatus.FAVORITED) {
            long conflictingSerial = EventFavorites.checkTimeConflict(mActivity, (Event) object, true);
            if (conflictingSerial != -1) {
                showWarningDialogWithMessage(
                        mActivity.getString(R.string.registration_time_conflict_message,
                                new Event(conflictingSerial).name()),
                        mActivity.getString(R.string.registration_time_conflict_title),
                        mActivity.getString(R.string.ok),
                        null);
                return;
            }
        }
        super.runOnClick(v);
    }
}
