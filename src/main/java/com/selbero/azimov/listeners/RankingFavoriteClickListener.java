/*
 * Replaces the base toggle with a cycle through favorite degrees. Events get their next status
 * from EventFavorites, which also stores it. Other objects work out the next degree here and store
 * it through the base setActive. Both paths then go through the base onFavoriteChanged for
 * tracking, the bus post, the redraw and the sync.
 */
package com.selbero.azimov.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on a ranking favorite: moves the object to its next degree, from 0 (not a favorite) up
 * to the highest degree and back to 0.
 */
public class RankingFavoriteClickListener extends BaseFavoriteClickListener {

    public RankingFavoriteClickListener(RankingFavorite favorite, FragmentActivity activity, FavoriteView favoriteView) {
        super(favorite, activity, favoriteView);
    }

    @Override
    protected void runOnClick(View v) {
        DataObject object = mFavorite.getDataObject();
        if (object == null) {
            return;
        }
        int nextStatus;
        if (object instanceof Event) {
            Event event = (Event) object;
            // The current status comes from what EventFavorites holds for the event's serial.
            nextStatus = EventFavorites.moveToNextStatus(mActivity, event,
                    EventFavorites.getFavoriteStatus(event.serial()));
        } else {
            // A negative status counts as 0.
            int currentStatus = Math.max(0, object.getFavoriteStatus());
            // Math.max keeps the modulus at least 1, so a degree of 0 or less gives 0 on every
            // click. With 3 the status runs 0, 1, 2, 0.
            nextStatus = (currentStatus + 1) % Math.max(1, RankingFavorite.getMaxFavoriteDegree());
            setActive(object, nextStatus);
        }
        // A next status of 0 is tracked as a remove, and any value above 0 as an add.
        onFavoriteChanged(object, nextStatus);
    }
}
