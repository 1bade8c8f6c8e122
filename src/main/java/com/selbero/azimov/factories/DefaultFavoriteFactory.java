package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.pojo.AzimovFavorite;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

/**
 * The platform's choice of favorite: none for nothing or for types the favorites tabs don't
 * list, not favoritable for meetings and flagged objects, the registration favorite for
 * sessions that need registration, ranking when more than two degrees are set up, else plain.
 */
public class DefaultFavoriteFactory implements IFavoriteFactory {

    @Override
    public Favorite getFavorite(DataObject object) {
        if (object == null) {
            return new HiddenFavorite();
        }
        if (object instanceof Meeting) {
            return new UnfavoritableFavorite(object);
        }
        if (!FavConfig.getInstance().isTypeInList(object.getDetailsDisplayType())) {
            return new HiddenFavorite();
        }
        if (object.getFavoriteStatus() < 0) {
            return new UnfavoritableFavorite(object);
        }
        if (object.getRegistrationRequirement() > 0) {
            return new RegistrationFavorite(object);
        }
        if (RankingFavorite.getMaxFavoriteDegree() > 2) {
            return new RankingFavorite(object);
        }
        return new AzimovFavorite(object);
    }
}
