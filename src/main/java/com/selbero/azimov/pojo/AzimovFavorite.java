package com.selbero.azimov.pojo;

import com.selbero.azimov.model.DataObject;

/**
 * The plain favorite: shown with its on/off icon, a click adds or removes the object from the
 * favorites.
 */
public class AzimovFavorite extends BaseFavorite {

    public AzimovFavorite(DataObject object) {
        super(object);
    }
}
