package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * The app's button, for buttons made in code.
 */
public class AzimovButton extends Button {

    public AzimovButton(Context context) {
        super(context);
    }

    /** A button in the typeface (the feedback forms' submit buttons). */
    public AzimovButton(Context context, Typeface typeface) {
        super(context);
        setTypeface(typeface);
    }
}
