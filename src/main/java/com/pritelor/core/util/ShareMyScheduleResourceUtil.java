package com.pritelor.core.util;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;

import java.util.Locale;

/**
 * Share my schedule's resources by name, in the variant of the network it goes through
 * (CONFIG_share_my_schedule_social_network): "&lt;name&gt;_linkedin" where there is one, else
 * "&lt;name&gt;".
 */
public final class ShareMyScheduleResourceUtil {

    private ShareMyScheduleResourceUtil() {
    }

    /** The resource id, 0 when there is none. */
    public static int getResourceId(String type, String name) {
        Context context = Controller.getContext();
        String network = Settings.getString("CONFIG_share_my_schedule_social_network", "NONE").toLowerCase(Locale.US);
        int id = context.getResources().getIdentifier(name + "_" + network, type, context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        int id = getResourceId("string", name);
        return id == 0 ? "" : Controller.getContext().getString(id);
    }
}
