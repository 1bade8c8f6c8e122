/*
 * Handles taps on a registration-required favorite by showing a warning dialog instead of changing
 * the favorite. The title and message come from settings with built-in defaults, and the single
 * button only closes the dialog.
 */
package com.pritelor.aan;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.listeners.BaseFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click listener
 */
public class AanRegistrationClickListener extends BaseFavoriteClickListener {

    /**
     * The wrapped data object, taken from the favorite at construction; its name is the fallback
     * dialog title.
     */
    private final DataObject mObject;

    public AanRegistrationClickListener(Favorite favorite, FragmentActivity activity,
                                        FavoriteView favoriteView) {
        super(favorite, activity, favoriteView);

        mObject = favorite.getDataObject();
    }

    @Override
    protected void runOnClick(View v) {

        // Get the title as the object name
        final String title = Settings.getString("SEMANTICS_AAN_alert_register_on_website_title",
                TextUtils.isEmpty(mObject.name()) ? "" : mObject.name());
        final String message = Settings.getString("SEMANTICS_AAN_alert_register_on_website_required_message",
                "This course requires pre-registration and may have a separate registration fee." +
                        " Please login to the registration site to add this course to your schedule.");
        // The button text comes from the app's string resources, not from settings.
        final String button = Controller.getContext().getString(R.string.ok);

        // Show the dialog as a warning
        showWarningDialogWithMessage(message, title, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
    }
}
