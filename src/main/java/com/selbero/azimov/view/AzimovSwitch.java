package com.selbero.azimov.view;

import android.content.Context;
import android.widget.Switch;

/**
 * The app's on/off switch, as the settings screen lists them.
 */
public class AzimovSwitch extends Switch {

    public AzimovSwitch(Context context) {
        super(context);
    }
}
