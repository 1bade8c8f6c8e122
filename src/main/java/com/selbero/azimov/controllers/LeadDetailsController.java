/*
 * Adds an Edit item to the options menu of a lead page. Tapping it posts, through ReplaceInfoUtil,
 * a new Nav built from this page's nav URI with the editing parameter set to 1, which requests the
 * lead's form.
 */
package com.selbero.azimov.controllers;

import android.view.Menu;
import android.view.MenuItem;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The page of a lead (path /lead): its sections, and an Edit item that opens its form.
 */
public class LeadDetailsController extends DetailsControllerImpl {

    public LeadDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    public void createMenu(Menu menu) {
        // Returns early when there is no object or the item is already there, so repeated
        // createMenu calls on the same menu add it only once.
        if (mDataObject == null || menu.findItem(R.id.menu_item_edit) != null) {
            return;
        }
        menu.add(Menu.NONE, R.id.menu_item_edit, Menu.NONE, R.string.edit)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ReplaceInfoUtil.post(new Nav(mNav.toUri().buildUpon()
                                .appendQueryParameter(Nav.PARAM_EDITING, "1").build()));
                        return true;
                    }
                });
    }
}
