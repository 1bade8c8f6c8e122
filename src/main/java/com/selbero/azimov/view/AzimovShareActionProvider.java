package com.selbero.azimov.view;

import android.content.Context;
import android.support.v7.widget.ShareActionProvider;

/**
 * The share menu's provider for targets that the share controller handles itself
 * (ShareControllerImpl.myOnShareTargetSelected).
 */
public class AzimovShareActionProvider extends ShareActionProvider {

    public AzimovShareActionProvider(Context context) {
        super(context);
    }
}
