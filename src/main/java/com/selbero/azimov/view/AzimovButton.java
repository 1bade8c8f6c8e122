package com.selbero.azimov.view;

import android.content.Context;
import android.widget.Button;

/**
 * The app's button, for buttons made in code.
 */
public class AzimovButton extends Button {

    public AzimovButton(Context context) {
        super(context);
    }
}
