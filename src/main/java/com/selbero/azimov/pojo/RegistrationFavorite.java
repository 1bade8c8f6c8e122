/*
 * A favorite whose taps go to a RegistrationClickListener built from this favorite, the host
 * activity and its FavoriteView, while the icon id is left exactly as BaseFavorite returns it.
 */
package com.selbero.azimov.pojo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.listeners.RegistrationClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

public class RegistrationFavorite extends BaseFavorite {

    public RegistrationFavorite(DataObject model) {
        super(model);
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        return new RegistrationClickListener(this, activity, view);
    }

    @Override
    protected int getIconId() {
        return super.getIconId();
    }

}
