/*
 * Each getter reads one SEMANTICS_ setting for a sync-screen label and passes the matching string
 * resource as the fallback.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * Labels that the event's settings may reword (SEMANTICS_ keys), with the app's strings as
 * defaults.
 */
public class SEMANTICS {

    /**
     * The class only holds static getters and is never instantiated.
     */
    private SEMANTICS() {
    }

    public static String syncAccountHelp() {
        return Settings.getString("SEMANTICS_sync_account_help", R.string.sync_account_help);
    }

    public static String syncForgotPassword() {
        return Settings.getString("SEMANTICS_sync_forgot_password", R.string.sync_forgot_password);
    }

    public static String syncEmailSupport() {
        return Settings.getString("SEMANTICS_sync_email_support", R.string.sync_email_support);
    }

    public static String syncNewUserSignUp() {
        return Settings.getString("SEMANTICS_sync_new_user_sign_up", R.string.sync_new_user_sign_up);
    }
}
