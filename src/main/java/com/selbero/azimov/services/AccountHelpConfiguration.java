package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * The account help actions the login dialog offers, from settings: AUTH_password_recovery_url
 * (a "%s" in it becomes the pid), CONFIG_support_email_address and AUTH_signup_url. An action is
 * offered when its setting is not empty.
 */
public class AccountHelpConfiguration {

    public boolean isPasswordRecoveryEnabled() {
        return !TextUtils.isEmpty(Settings.getString("AUTH_password_recovery_url", ""));
    }

    public String getPasswordRecoveryUrl(String pid) {
        String url = Settings.getString("AUTH_password_recovery_url", "");
        return url.contains("%s") ? String.format(url, pid == null ? "" : pid) : url;
    }

    public boolean isSupportEmailEnabled() {
        return !TextUtils.isEmpty(getSupportEmailAddress());
    }

    public String getSupportEmailAddress() {
        return Settings.getString("CONFIG_support_email_address", "");
    }

    public boolean isSignupUrlEnabled() {
        return !TextUtils.isEmpty(getSignupUrl());
    }

    public String getSignupUrl() {
        return Settings.getString("AUTH_signup_url", "");
    }
}
