package com.selbero.azimov.pojo;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.listeners.RankingFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * Favorite with a numeric rank instead of a plain on/off state. Clicks are handled by
 * RankingFavoriteClickListener.
 */
public class RankingFavorite extends BaseFavorite {

    // this favorite's own rank: the status constants are shared by every favorite
    private int mRank;

    public RankingFavorite(DataObject model) {
        super(model);
    }

    @Override
    public View.OnClickListener getOnClick(FragmentActivity activity, FavoriteView view) {
        return new RankingFavoriteClickListener(this, activity, view);
    }

    @Override
    public FavoriteStatus getFavoriteStatusFromInt(int favoriteInt) {
        // 0 maps to UNFAVORITED, anything up to the configured maximum (negatives included) maps
        // to FAVORITED, and anything above maps to UNSET. The raw value is kept as this favorite's
        // rank in every case.
        FavoriteStatus retVal;

        if (favoriteInt == 0) retVal = FavoriteStatus.UNFAVORITED;
        else if (favoriteInt <= getMaxFavoriteDegree()) retVal = FavoriteStatus.FAVORITED;
        else retVal = FavoriteStatus.UNSET;

        mRank = favoriteInt;

        return retVal;
    }

    @Override
    protected int getIconId() {
        switch (mStatus) {
            case FAVORITED:
                // Only ranks 1 to 3 have icons. Any other favorited rank returns 0, which means no
                // drawable.
                switch (mRank) {
                    case 1:
                        return R.drawable.btn_favorite_1;
                    case 2:
                        return R.drawable.btn_favorite_2;
                    case 3:
                        return R.drawable.btn_favorite_3;
                    default:
                        return 0;
                }
            default:
                return R.drawable.btn_favorite_0;
        }
    }

    public static int getMaxFavoriteDegree() {
        // Defaults to 2, so with no setting a value of 3 becomes UNSET.
        return Settings.getInt("CONFIG_favorite_degree_max", 2);
    }

    @Override
    protected String getResourceName() {
        String resource;

        if (Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", false)) {
            // With the setting on, base name "star" at rank 2 yields "star_2".
            resource = getBaseName() + "_" + mRank;
        } else { resource = super.getResourceName(); }

        return resource;
    }
}
