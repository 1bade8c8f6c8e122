package com.selbero.azimov.pojo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.view.FavoriteView;

/**
 * The favorite of something that can't be a favorite at all: the button doesn't show.
 */
public class HiddenFavorite extends BaseFavorite {

    public HiddenFavorite() {
        super(null);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        return null;
    }
}
