package com.selbero.azimov.factories;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.model.Theme;

/**
 * Favorite icons: a picture the theme or the app defines under the favorite's resource name wins,
 * else the favorite's built-in drawable.
 */
public class FavoriteIconFactory implements IFavoriteIconFactory {

    @Override
    public Drawable getIcon(Context context, int iconResId, String resourceName) {
        if (!TextUtils.isEmpty(resourceName)) {
            Drawable named = Theme.getDrawable(resourceName, true);
            if (named != null) {
                return named;
            }
        }
        if (iconResId != 0) {
            return ContextCompat.getDrawable(context, iconResId);
        }
        return null;
    }
}
