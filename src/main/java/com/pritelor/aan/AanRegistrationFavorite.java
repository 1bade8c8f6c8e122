/*
 * Registration favorite whose click handler is replaced, so tapping it shows the
 * register-on-website warning; the factory returns it for objects with a positive registration
 * requirement.
 */
package com.pritelor.aan;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.view.FavoriteView;

/**
 * The registration favorite
 */
public class AanRegistrationFavorite extends RegistrationFavorite {

    public AanRegistrationFavorite(DataObject object) {
        super(object);
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView favoriteView) {
        return new AanRegistrationClickListener(this, activity, favoriteView);
    }
}
