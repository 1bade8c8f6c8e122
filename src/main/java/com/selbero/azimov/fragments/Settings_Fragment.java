/*
 * Builds a settings screen as a scrolling vertical list of switches, one for each opt-in or
 * opt-out that the app configuration and the current attendee allow, plus an optional logout
 * button. onCreateView uses the static has-setting checks to decide which controls exist.
 * onViewCreated then calls every update method, and each one returns at once for a control that
 * was never created. Each update method sets the label, text color and current state, then
 * attaches a handler that forwards changes to the matching service. The attendee list switch
 * drives the direct message and email switches, which are disabled and unchecked while the
 * attendee is opted out of the list.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.IExternalOptInApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovSwitch;

/**
 * Fragment for handling the settings screen
 */
public class Settings_Fragment extends AzimovFragmentImpl {

    /**
     * Each control field stays null when its setting is hidden, and every update method tests for
     * that null before touching the view.
     */
    private CompoundButton mDirectMessageBtn;
    private CompoundButton mAttendeeListOptInBtn;
    private CompoundButton mEmailBtn;
    private CompoundButton mPushNotifOptInBtn;
    private CompoundButton mAnalyticsOptOutBtn;
    private CompoundButton mAnalyticsOptOutUserIdBtn;
    private CompoundButton mBeaconsOptInBtn;
    private Button mLogoutBtn;

    /**
     * The beacon switch depends on fine location: it shows as checked only with this permission,
     * and turning it on without the permission starts a request for it.
     */
    private DangerousPermissionHelper dangerousPermissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

    /**
     * Only creates the views; labels, state and listeners are bound later in onViewCreated. The
     * order of the checks below sets the on-screen order of the controls from top to bottom.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // A ScrollView hosts one direct child, so every control goes into the single vertical
        // LinearLayout added below.
        ScrollView scrollView = new ScrollView(context);

        // Add the padding
        int padding = Util.dpToPixel(8);
        // Applies 8 dp of padding on all four sides, converted to pixels for the device density.
        scrollView.setPadding(padding, padding, padding, padding);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        // This one full-width, content-height params object is shared by every switch, while the
        // logout button gets its own copy.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Add the views depending on the app configuration
        if (hasAttendeeListOptInSetting(getApplicationContext())) {
            mAttendeeListOptInBtn = new AzimovSwitch(getActivity());
            layout.addView(mAttendeeListOptInBtn, layoutParams);
        }

        if (hasDirectMessagingOptInSetting(getApplicationContext())) {
            mDirectMessageBtn = new AzimovSwitch(getActivity());
            layout.addView(mDirectMessageBtn, layoutParams);
        }

        if (hasEmailOptInSetting(getApplicationContext())) {
            mEmailBtn = new AzimovSwitch(getActivity());
            layout.addView(mEmailBtn, layoutParams);
        }

        if (hasPushNotificationOptInSetting()) {
            mPushNotifOptInBtn = new AzimovSwitch(getActivity());
            layout.addView(mPushNotifOptInBtn, layoutParams);
        }

        if (hasAnalyticsOptOutSetting()) {
            mAnalyticsOptOutBtn = new AzimovSwitch(getActivity());
            layout.addView(mAnalyticsOptOutBtn, layoutParams);
        }

        if (hasAnalyticsOptOutUserIdSetting()) {
            mAnalyticsOptOutUserIdBtn = new AzimovSwitch(getActivity());
            layout.addView(mAnalyticsOptOutUserIdBtn, layoutParams);
        }

        if(hasBeaconsSettings()){
            mBeaconsOptInBtn = new AzimovSwitch(getActivity());
            layout.addView(mBeaconsOptInBtn, layoutParams);
        }

        // Logout appears only for a logged-in attendee and when the config flag, true by default,
        // is not switched off. hasSettings does not count it.
        if (AttendeeApi.getInstance().isLoggedIn() && Settings.getBoolean("CONFIG_settings_show_logout", true)) {
            mLogoutBtn = new AzimovButton(getActivity());
            // Its own copy: updateLogoutBtn gives it a top margin that the switches don't have.
            layout.addView(mLogoutBtn, new LinearLayout.LayoutParams(layoutParams));
        }

        return scrollView;
    }

    /**
     * Binding happens here because the controls now exist, and a call for a control that was not
     * created does nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind
        updateAttendeeListOptInBtn();
        updateDirectMessageOptInBtn();
        updateEmailOptInBtn();
        updatePushNotifOptInBtn();
        updateAnalyticsOptOutBtn();
        updateAnalyticsOptOutUserIdBtn();
        updateBeaconsOptInBtn();
        updateLogoutBtn();
    }

    /**
     * Update the attendee list opt-in button.
     */
    private void updateAttendeeListOptInBtn() {
        if (mAttendeeListOptInBtn != null) {
            final String settingsAttendeeOptin = Settings.getString("SEMANTICS_settings_attendee_optin", R.string.settings_attendee_list_opt_in);
            mAttendeeListOptInBtn.setText(settingsAttendeeOptin);

            // The theme lookup can return null, and the switch then keeps its default text color.
            // The same check guards every switch below.
            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mAttendeeListOptInBtn.setTextColor(textColor);
            }

            // A checked switch means the attendee is not opted out of the list. The state is set
            // before the listener is attached, so this initial value does not trigger a server
            // call.
            mAttendeeListOptInBtn.setChecked(!AttendeeApi.getInstance().hasAttendeeListOptOut());
            mAttendeeListOptInBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    String message;
                    if (isChecked) {
                        message = settingsAttendeeOptin;
                    } else {
                        message = Settings.getString("SEMANTICS_settings_attendee_optout", R.string.settings_attendee_list_opt_out);
                    }

                    // The loading dialog cannot be cancelled by the user, so it stays up while the
                    // request runs and only the finish callback below dismisses it.
                    final DialogFragment dialogFragment = DialogController.showLoadingDialog(message, ProgressDialog.STYLE_SPINNER);
                    dialogFragment.setCancelable(false);

                    final OnFinishListener listener = new OnFinishListener() {
                        @Override
                        public void onFinish(Boolean success) {
                            // Only a true result updates the stored opt-out flag, and null counts
                            // as failure. For example, unchecking the switch followed by a
                            // successful call stores opted-out as true, and the rebinding below
                            // then disables direct message and email.
                            if (success != null && success) {
                                Sync.setHasAttendeeListOptOut(!isChecked);
                            }

                            // The callback may arrive off the UI thread. The dialog is dismissed
                            // and the dependent switches are rebound here because direct message
                            // and email are disabled while the attendee is opted out of the list.
                            // After a failure this switch is rebound too, back to the stored
                            // choice, without its listener sending it again.
                            Util.runOnUiThread(Settings_Fragment.this, new Runnable() {
                                @Override
                                public void run() {
                                    if (success == null || !success) {
                                        mAttendeeListOptInBtn.setOnCheckedChangeListener(null);
                                        updateAttendeeListOptInBtn();
                                    }
                                    dialogFragment.dismissAllowingStateLoss();
                                    updateDirectMessageOptInBtn();
                                    updateEmailOptInBtn();
                                }
                            });

                            // The profile-updated event is posted after every finish, whether or
                            // not the call succeeded, and from the thread the callback arrived on.
                            BusProvider.getInstance().post(new AttendeeApi.OnAttendeeProfileUpdated());
                        }
                    };

                    // When the product supplies an external opt-in API, it is handed the new state
                    // and the Runnable that makes the attendee call. Otherwise the Runnable runs
                    // at once on this thread.
                    IExternalOptInApi externalOptInApi = Product.getInstance().getExternalOptInApi();
                    Runnable ebOptIn = new Runnable() {
                        @Override
                        public void run() {
                            AttendeeApi attendeeApi = AttendeeApi.getInstance();
                            if (isChecked) {
                                attendeeApi.optInAttendeeList(listener);
                            } else {
                                attendeeApi.optOutAttendeeList(getActivity(), listener);
                            }
                        }
                    };

                    if (externalOptInApi == null) {
                        ebOptIn.run();
                    } else {
                        externalOptInApi.sync(isChecked, ebOptIn);
                    }
                }
            });
        }
    }

    /**
     * Update the direct message opt in button.
     */
    private void updateDirectMessageOptInBtn() {
        if (mDirectMessageBtn != null) {
            final String settingsDirectMessageOptin = Settings.getString("SEMANTICS_settings_direct_message_optin", R.string.settings_direct_message_opt_in);
            mDirectMessageBtn.setText(settingsDirectMessageOptin);

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mDirectMessageBtn.setTextColor(textColor);
            }

            // While the attendee is opted out of the list, the switch is disabled and shown
            // unchecked whatever the stored direct message choice is. No click listener is
            // attached in this branch.
            if (AttendeeApi.getInstance().hasAttendeeListOptOut()) {
                // Disable the button
                mDirectMessageBtn.setEnabled(false);
                mDirectMessageBtn.setChecked(false);
            } else {
                boolean directMessage = AttendeeMessagingApi.hasCurrentAttendeeAllowedDirectMessages();
                mDirectMessageBtn.setEnabled(true);
                mDirectMessageBtn.setChecked(directMessage);
                // A click listener is used instead of a checked-change listener, so only user taps
                // send a request. The setChecked calls from rebinding or from the rollback below
                // do not. By the time onClick runs, the button has already toggled, so isChecked
                // holds the new state.
                mDirectMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final boolean isChecked = ((CompoundButton) v).isChecked();
                        final DialogFragment dialogFragment = DialogController.showLoadingDialog(isChecked ? settingsDirectMessageOptin : Settings.getString("SEMANTICS_settings_direct_message_optout", R.string.settings_direct_message_opt_out), ProgressDialog.STYLE_SPINNER);
                        AttendeeMessagingApi.getInstance().optInOutDirectMessages(isChecked, new OnFinishListener() {
                            @Override
                            public void onFinish(final Boolean success) {
                                Util.runOnUiThread(Settings_Fragment.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // On false or null the user sees the generic error and the
                                        // switch flips back. For example, if the user turns it on
                                        // and the call fails, the switch returns to off.
                                        if (success == null || !success) {
                                            ViewUtil.displayAlertMsgOnUI(R.string.generic_error_msg);
                                            ((CompoundButton) v).setChecked(!isChecked);
                                        }

                                        dialogFragment.dismissAllowingStateLoss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Update the email button.
     */
    private void updateEmailOptInBtn() {
        if (mEmailBtn != null) {
            final String settingsEmailOptin = Settings.getString("SEMANTICS_settings_email_optin", R.string.settings_email_opt_in);
            mEmailBtn.setText(settingsEmailOptin);

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mEmailBtn.setTextColor(textColor);
            }

            if (AttendeeApi.getInstance().hasAttendeeListOptOut()) {
                mEmailBtn.setEnabled(false);
                mEmailBtn.setChecked(false);
            } else {
                mEmailBtn.setEnabled(true);
                // The email choice is read only when the attendee is on the list, and the lookup
                // uses the application context.
                boolean email = AttendeeMessagingApi.hasCurrentAttendeeAllowedEmailMessages(getApplicationContext());
                mEmailBtn.setChecked(email);
                // Follows the same tap-driven pattern as direct message: a loading dialog, one
                // call to the messaging API, and a rollback of the switch with an error message on
                // failure.
                mEmailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final boolean isChecked = ((CompoundButton) v).isChecked();

                        final DialogFragment dialogFragment = DialogController.showLoadingDialog(isChecked ? settingsEmailOptin : Settings.getString("SEMANTICS_settings_email_optout", R.string.settings_email_opt_out), ProgressDialog.STYLE_SPINNER);
                        AttendeeMessagingApi.getInstance().optInOutEmails(isChecked, new OnFinishListener() {
                            @Override
                            public void onFinish(final Boolean success) {
                                Util.runOnUiThread(Settings_Fragment.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success == null || !success) {
                                            ViewUtil.displayAlertMsgOnUI(R.string.generic_error_msg);
                                            ((CompoundButton) v).setChecked(!isChecked);
                                        }

                                        dialogFragment.dismissAllowingStateLoss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Update the push notification opt in button.
     */
    private void updatePushNotifOptInBtn() {
        if (mPushNotifOptInBtn != null) {
            mPushNotifOptInBtn.setText(Settings.getString("SEMANTICS_settings_push_optin", R.string.settings_push_opt_in));

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mPushNotifOptInBtn.setTextColor(textColor);
            }

            // The switch mirrors the push adapter's enabled state. Every change is forwarded
            // straight away, with no loading dialog and no rollback.
            mPushNotifOptInBtn.setChecked(PushServiceAdapter.getInstance().isPushEnabled());
            mPushNotifOptInBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PushServiceAdapter.getInstance().optInPushNotifications(isChecked);
                }
            });
        }
    }

    private void updateAnalyticsOptOutBtn() {
        if (mAnalyticsOptOutBtn != null) {
            mAnalyticsOptOutBtn.setText(Settings.getString("SEMANTICS_settings_analytics_optout", R.string.settings_analytics_opt_out));

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mAnalyticsOptOutBtn.setTextColor(textColor);
            }

            // Here checked means analytics is off, so the switch is inverted relative to the
            // service: checking calls disable and unchecking calls enable.
            mAnalyticsOptOutBtn.setChecked(Analytics.getInstance().isDisabled());
            mAnalyticsOptOutBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Analytics.getInstance().disable();
                    } else {
                        Analytics.getInstance().enable();
                    }
                }
            });
        }
    }

    private void updateAnalyticsOptOutUserIdBtn() {
        if (mAnalyticsOptOutUserIdBtn != null) {
            mAnalyticsOptOutUserIdBtn.setText(Settings.getString("SEMANTICS_settings_analytics_user_tracking_optout", R.string.settings_analytics_opt_out_user_tracking));

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mAnalyticsOptOutUserIdBtn.setTextColor(textColor);
            }

            // Checked means user ID tracking is disabled, and the value is passed straight through
            // to the analytics setting.
            mAnalyticsOptOutUserIdBtn.setChecked(Analytics.getInstance().isUserIdDisabled());
            mAnalyticsOptOutUserIdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Analytics.getInstance().setIsUserIdDisabled(isChecked);
                }
            });
        }
    }

    private void updateBeaconsOptInBtn() {
        if (mBeaconsOptInBtn != null) {
            mBeaconsOptInBtn.setText(Settings.getString("SEMANTICS_settings_beacons", R.string.settings_beacons));

            Integer textColor = Theme.GetColor.with(getActivity()).res(R.color.settings_text).getColor();
            if (textColor != null) {
                mBeaconsOptInBtn.setTextColor(textColor);
            }

            // The switch shows as on only when the location permission is granted and the beacon
            // service is also enabled by the user.
            mBeaconsOptInBtn.setChecked(dangerousPermissionHelper.isPermissionEnabledByUser() && Product.getInstance().getBeaconService().isUserEnabled());
            mBeaconsOptInBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if(dangerousPermissionHelper.isPermissionEnabledByUser()) {
                            Product.getInstance().getBeaconService().enable();
                        }else{
                            // Without the permission the switch is set back to off and the
                            // permission is requested with request code 5, which
                            // onRequestPermissionsResult matches.
                            buttonView.setChecked(false);
                            dangerousPermissionHelper.requestPermission(R.string.error_message_location_require, Settings_Fragment.this, 5);
                        }
                    } else {
                        Product.getInstance().getBeaconService().disable();
                    }
                }
            });
        }
    }

    /**
     * Code 5 is the request made by the beacon switch. On a grant, setChecked(true) fires the
     * switch's checked-change listener with true, which then reaches enable() if the helper
     * reports the permission as present. On a denial the switch stays off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if( requestCode == 5){
            if(dangerousPermissionHelper.isPermissionRequestGranted(grantResults)){
                mBeaconsOptInBtn.setChecked(true);
            }
        }
    }

    /**
     * Update the logout button if it is displayed.
     */
    private void updateLogoutBtn() {
        if (mLogoutBtn != null) {
            // Gives the button the secondary background and an 8 dp top margin that separates it
            // from the switches. The margin is changed on the params object the layout already
            // holds, before the first layout pass.
            Reflect.setViewBackgroundDrawable(mLogoutBtn, ContextCompat.getDrawable(getActivity(), R.drawable.btn_default_secondary_normal));
            ((LinearLayout.LayoutParams) mLogoutBtn.getLayoutParams()).setMargins(0, Util.dpToPixel(8), 0, 0);
            mLogoutBtn.setText(R.string.logout);
            mLogoutBtn.setTextColor(getResources().getColor(R.color.default_btn_secondary_text_color));
            mLogoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Only OK logs out, and the cancel button has no
                    // listener, so it only closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.logout)
                            .setMessage(R.string.logout_prompt)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AttendeeApi.getInstance().logout(getActivity());
                                    // After logout the screen is left through the dual-screen
                                    // helper.
                                    DualScreenUtils.goToPreviousScreen(getActivity());
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * Check whether the App has any settings that should be displayed
     *
     * @param context the context
     * @return true if there are visible settings
     */
    public static boolean hasSettings(Context context) {
        // Uses the same conditions that decide which switches onCreateView creates, leaving out
        // the logout button. The check stops at the first true result, so with the default flags
        // and the attendee list allowed, the later checks are never evaluated.
        return hasAttendeeListOptInSetting(context) ||
                hasDirectMessagingOptInSetting(context) ||
                hasEmailOptInSetting(context) ||
                hasPushNotificationOptInSetting() ||
                hasAnalyticsOptOutSetting() ||
                hasAnalyticsOptOutUserIdSetting() ||
                hasBeaconsSettings();
    }

    /**
     * Check whether the App shows attendee list opt-in
     *
     * @return true if it should be shown
     */
    public static Boolean hasAttendeeListOptInSetting(Context context) {
        // Shown unless the config flag is turned off or the restrictions disallow the attendee
        // list.
        return Settings.getBoolean("CONFIG_settings_show_attendee_optin", true) && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list);
    }

    /**
     * Check whether the App shows direct messaging opt-in
     *
     * @return true if it should be shown
     */
    public static Boolean hasDirectMessagingOptInSetting(Context context) {
        // Needs both the flag, true by default, and direct message permission for the current
        // attendee.
        return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", true) && AttendeeMessagingApi.hasCurrentAttendeeDirectMessagePermission(context);
    }

    /**
     * Check whether the App shows email opt-in
     *
     * @return true if it should be shown
     */
    public static Boolean hasEmailOptInSetting(Context context) {
        // Needs both the flag, true by default, and email permission for the current attendee.
        return Settings.getBoolean("CONFIG_settings_show_email_optin", true) && AttendeeMessagingApi.hasCurrentAttendeeEmailPermission(context);
    }

    /**
     * Check whether the App shows push notifications opt-in
     *
     * @return true if it should be shown
     */
    private static boolean hasPushNotificationOptInSetting() {
        // Shown only when the flag allows it and the push feature is enabled for the app.
        return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", true) && PushServiceAdapter.getInstance().isFeatureEnabled();
    }

    /**
     * Check if the app shows analytics opt-out
     *
     * @return true if the app shows analytics opt-out
     */
    private static boolean hasAnalyticsOptOutSetting() {
        // This is the one check whose flag defaults to false, so the analytics opt-out appears
        // only when the configuration turns it on.
        return Settings.getBoolean("CONFIG_settings_show_analytics_optout", false);
    }

    /**
     * Check if analytics user id can be disabled.
     *
     * @return true if analytics userid can be disable.
     */
    private static boolean hasAnalyticsOptOutUserIdSetting() {
        // This depends on the config flag alone, true by default, with no service check.
        return Settings.getBoolean("CONFIG_settings_show_analytics_track_user_id", true);
    }

    /**
     * Check if beacons opt-in is enabled.
     *
     * @return true if beacons settings are enable.
     */
    private static boolean hasBeaconsSettings() {
        // Needs both the flag and the beacon service reporting the feature as enabled, separate
        // from whether the user has turned beacons on.
        return Settings.getBoolean("CONFIG_settings_show_ibeacon", true) && Product.getInstance().getBeaconService().isFeatureEnabled();
    }

}
