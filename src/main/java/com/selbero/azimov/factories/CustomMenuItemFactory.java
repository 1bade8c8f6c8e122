package com.selbero.azimov.factories;

import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.selbero.azimov.Settings;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product-specific action-bar menu items of every screen; Product.getCustomMenuItemFactory()
 * gives this default, which reads them from the setting CONFIG_custom_menu_items, a JSON array of
 * {"title": "...", "nav": "/path?..."}. A tap opens the item's nav. An item that leads to the
 * screen itself is left out, and one already in the menu is not added again, so the host and a
 * screen may both ask.
 */
public class CustomMenuItemFactory {

    private static final String SETTING = "CONFIG_custom_menu_items";

    /** The menu item id of the custom item at position i of the setting is ITEM_ID_BASE + i. */
    private static final int ITEM_ID_BASE = Menu.FIRST + 5000;

    public CustomMenuItemFactory() {
    }

    public void onCreateOptionsMenu(Nav nav, Menu menu) {
        JSONArray items = Settings.getJSONArray(SETTING, "[]");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String target = (item == null) ? "" : item.optString("nav");
            if (TextUtils.isEmpty(target) || menu.findItem(ITEM_ID_BASE + i) != null
                    || (nav != null && nav.getPath().equals(new Nav(target).getPath()))) {
                continue;
            }
            MenuItem menuItem = menu.add(Menu.NONE, ITEM_ID_BASE + i, Menu.NONE, item.optString("title"));
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /** True when the item was a custom one: its nav is opened. */
    public boolean onOptionsItemSelected(Nav nav, MenuItem item) {
        JSONArray items = Settings.getJSONArray(SETTING, "[]");
        JSONObject entry = (items == null) ? null : items.optJSONObject(item.getItemId() - ITEM_ID_BASE);
        if (entry == null || TextUtils.isEmpty(entry.optString("nav"))) {
            return false;
        }
        ReplaceInfoUtil.post(new Nav(entry.optString("nav")));
        return true;
    }
}
