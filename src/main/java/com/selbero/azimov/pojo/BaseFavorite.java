package com.selbero.azimov.pojo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.factories.FavoriteIconFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.listeners.BaseFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The on/off favorite: its state comes from the object's stored favorite value, a click
 * toggles it. The other kinds of favorite change the icon or the click.
 */
public class BaseFavorite implements Favorite {

    private static final String BASE_NAME = "btn_favorite";

    protected final DataObject mObject;
    protected FavoriteStatus mStatus;

    public BaseFavorite(DataObject object) {
        mObject = object;
        mStatus = object == null ? FavoriteStatus.UNSET : getFavoriteStatusFromInt(object.getFavoriteStatus());
    }

    @Override
    public DataObject getDataObject() {
        return mObject;
    }

    @Override
    public FavoriteStatus getFavoriteStatus() {
        return mStatus;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public Drawable getIcon(Context context) {
        IFavoriteIconFactory iconFactory = Product.getInstance() != null
                ? Product.getInstance().getFavoriteIconFactory() : new FavoriteIconFactory();
        return iconFactory.getIcon(context, getIconId(), getResourceName());
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        return new BaseFavoriteClickListener(this, activity, view);
    }

    /**
     * A stored value above 0 is a favorite, 0 is not, a negative value is unknown.
     */
    public FavoriteStatus getFavoriteStatusFromInt(int favoriteInt) {
        if (favoriteInt > 0) {
            return FavoriteStatus.FAVORITED;
        } else if (favoriteInt == 0) {
            return FavoriteStatus.UNFAVORITED;
        }
        return FavoriteStatus.UNSET;
    }

    /**
     * @return the built-in icon for the current state, 0 for none
     */
    protected int getIconId() {
        return mStatus == FavoriteStatus.FAVORITED ? R.drawable.btn_favorite_1 : R.drawable.btn_favorite_0;
    }

    /**
     * @return the name of a drawable that, when the app defines it, replaces the built-in icon,
     *         e.g. "btn_favorite_on" and "btn_favorite_off"
     */
    protected String getResourceName() {
        return getBaseName() + (mStatus == FavoriteStatus.FAVORITED ? "_on" : "_off");
    }

    protected String getBaseName() {
        return BASE_NAME;
    }
}
