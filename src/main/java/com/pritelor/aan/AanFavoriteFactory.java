/*
 * Chooses which favorite wrapper a data object gets, checking in a fixed order: meetings first,
 * then whether the object's display type is listed in the favorite config, then a negative
 * favorite status, then a positive registration requirement, and finally the ranking degree. Each
 * case returns a new wrapper. Anything that falls through, including a null object or an unlisted
 * display type, gets a hidden favorite.
 */
package com.pritelor.aan;

import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.pojo.AzimovFavorite;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

/**
 * Picks the favorite type for a data object
 */
public class AanFavoriteFactory implements IFavoriteFactory {

    @Override
    public Favorite getFavorite(DataObject object) {
        // Don't show on things that should not have agenda
        if (object != null) {
            if (object instanceof Meeting) {
                // Meetings cannot be favorited
                return new UnfavoritableFavorite(object);
            }
            // Check the flag
            final int favoriteStatus = object.getFavoriteStatus();
            final TabConfig favoriteConfig = FavConfig.getInstance();

            if (favoriteConfig.isTypeInList(object.getDetailsDisplayType())) {
                // A negative status blocks favoriting before registration is checked, so status -1
                // with registration requirement 2 still gives an unfavoritable favorite.
                if (favoriteStatus < 0) {
                    return new UnfavoritableFavorite(object);
                } else {

                    int regRequirement = object.getRegistrationRequirement();
                    if (regRequirement > 0) {
                        return new AanRegistrationFavorite(object);
                    } else if (RankingFavorite.getMaxFavoriteDegree() > 2) {
                        return new RankingFavorite(object);
                    } else {
                        return getDefaultFavorite(object);
                    }
                }
            }
        }
        return new HiddenFavorite();
    }

    /**
     * Subclasses can override this to change the plain-favorite case without touching the order of
     * checks above.
     */
    protected Favorite getDefaultFavorite(DataObject object) {
        return new AzimovFavorite(object);
    }

}
