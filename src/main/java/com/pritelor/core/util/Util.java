package com.pritelor.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.selbero.azimov.Controller;

/**
 * Facts about the running build: debug build or not, and whether it runs under unit tests.
 */
public class Util {

    protected Util() {
    }

    /** True when running on the JVM under Robolectric rather than on a device. */
    public static boolean isUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /** True when the installed app is a debuggable build. */
    public static boolean isDebugBuild() {
        Context context = Controller.getContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
