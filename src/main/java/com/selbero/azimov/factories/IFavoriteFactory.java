package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;

/**
 * Picks the kind of favorite (plain, ranking, registration, hidden, not favoritable) for a
 * content object.
 */
public interface IFavoriteFactory {

    Favorite getFavorite(DataObject object);
}
