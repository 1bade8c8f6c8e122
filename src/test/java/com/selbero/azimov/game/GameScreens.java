package com.selbero.azimov.game;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.HashMap;

/**
 * Opens the game's screens in the running app and reads what they show.
 */
final class GameScreens {

    private GameScreens() {
    }

    /** Signs in as attendee A-501 of the stand-in server's data file. */
    static void signIn() {
        Sync.setTokens("token-A-501", null);
    }

    static HashMap<String, Object> code(String code) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        return data;
    }

    static Fragment open(DualPanelActivity activity, String path) throws Exception {
        ReplaceInfoUtil.post(new Nav(path));
        return AppRunner.fragmentIn(activity, R.id.dual_panel_master);
    }

    /** The added child fragment of that type, or null. */
    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.isAdded()) {
                return type.cast(child);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
