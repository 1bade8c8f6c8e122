package com.selbero.azimov.pojo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The favorite of an object the user can't change (a private meeting, an object flagged as not
 * favoritable): the button keeps its place but shows no icon and takes no click.
 */
public class UnfavoritableFavorite extends BaseFavorite {

    public UnfavoritableFavorite(DataObject object) {
        super(object);
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        return null;
    }

    @Override
    protected int getIconId() {
        return 0;
    }

    @Override
    protected String getResourceName() {
        return null;
    }
}
