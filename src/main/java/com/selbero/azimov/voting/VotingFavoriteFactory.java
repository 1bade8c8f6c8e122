package com.selbero.azimov.voting;

import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.AzimovFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

/**
 * Favorites in voting mode: objects of the voting display type get a plain on/off favorite (the
 * vote) whatever the favorites tabs list; other objects are left to the default factory.
 */
public class VotingFavoriteFactory implements IFavoriteFactory {

    private final VotingConfiguration mConfiguration = new VotingConfiguration();
    private final IFavoriteFactory mDefaultFactory = new DefaultFavoriteFactory();

    @Override
    public Favorite getFavorite(DataObject object) {
        if (object != null && mConfiguration.getVotingDetailsDisplayType().equals(object.getDetailsDisplayType())) {
            if (object.getFavoriteStatus() < 0) {
                return new UnfavoritableFavorite(object);
            }
            return new AzimovFavorite(object);
        }
        return mDefaultFactory.getFavorite(object);
    }
}
