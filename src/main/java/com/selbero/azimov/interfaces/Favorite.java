package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The favorite button's behaviour for one content object: whether it shows, its state and icon,
 * and what a click does. IFavoriteFactory picks the kind for each object.
 */
public interface Favorite {

    /**
     * @return the object, or null for a favorite that stands for nothing (hidden)
     */
    DataObject getDataObject();

    FavoriteStatus getFavoriteStatus();

    /**
     * @return false when the button must not show at all
     */
    boolean isVisible();

    /**
     * @return the icon for the current state, or null for none
     */
    Drawable getIcon(Context context);

    /**
     * @return the click handler, or null when the button can't be clicked
     */
    View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view);
}
