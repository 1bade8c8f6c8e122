package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Network state: connected or not, on Wi-Fi or not.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    /** True when a network is connected. */
    public static boolean isInternetConnected() {
        NetworkInfo info = activeNetwork(Controller.getContext());
        return info != null && info.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when a network is connected; otherwise shows a toast saying one is needed. */
    public static boolean internetConnectedOrToast() {
        if (isInternetConnected()) {
            return true;
        }
        final Context context = Controller.getContext();
        if (context != null) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.internet_connection_required, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }

    /** True when a network is connected; otherwise shows a crouton saying one is needed. */
    public static boolean internetConnectedOrCrouton(Activity activity) {
        if (isInternetConnected()) {
            return true;
        }
        ViewUtil.displayAlertMsgOnUI(R.string.internet_connection_required);
        return false;
    }
}
