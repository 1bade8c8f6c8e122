package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives the drawable of a favorite button from the favorite's icon resource and the resource
 * name a product may define to replace it.
 */
public interface IFavoriteIconFactory {

    /**
     * @param iconResId    the built-in drawable, 0 for none
     * @param resourceName the name of a drawable that replaces it when the app defines one
     * @return the icon, or null when there is none
     */
    Drawable getIcon(Context context, int iconResId, String resourceName);
}
