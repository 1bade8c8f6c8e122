package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * The share item of a details page's menu.
 */
public interface ShareController {

    void createMenu(Menu menu, MenuInflater inflater);

    void onStart(Activity activity);

    void onStop();
}
