/*
 * Runs the username-and-password attendee login and builds the dialog that collects the
 * credentials. If both a stored external username and password are present, authenticate goes
 * straight to doLogin; otherwise it keeps the caller's listener in mOnFinishListener and shows
 * LoginDialogFragment on the UI thread. The dialog fetches the current AttendeeApi instance, fills
 * its view through populateAttendeeAuthenticationView, and sends either the login result or null
 * for a cancel back to that stored listener. The static mIsTryingLogin flag links the buttons, the
 * scanner hand-off and onDismiss, so a dismiss after a login attempt is not reported as a cancel.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.AttendeeScanCodeDialog_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AttendeeApiWithUsernamePassword extends AttendeeApi {
    /**
     * Static so the dialog's onDismiss can read it. Set to true when a login is sent (login button
     * or keyboard action) or the scanner takes the dialog's place, so a dismiss after that is not
     * reported as a cancel.
     */
    protected static boolean mIsTryingLogin = false;
    /**
     * Set in populateAttendeeAuthenticationView; populateScannedResults writes into it, so that
     * method must run first.
     */
    protected EditText mUsernameET;
    /**
     * Listener from the latest authenticate call that showed the dialog; the dialog reads it
     * through getOnFinishListener. It is not set when stored credentials are used, because that
     * path hands the listener to doLogin directly.
     */
    protected OnFinishListener mOnFinishListener;

    @Override
    public void authenticate(final FragmentActivity activity, final boolean cancellable, OnFinishListener onFinishListener) {
        Preference prefs = Sync.getExtPreferences();

        // Both keys are needed; with only one of them the dialog is shown. The stored values skip
        // validateFields, unlike values typed into the dialog.
        if(prefs.contains("external_username") && prefs.contains("external_password")) {
            doLogin(activity, prefs.get("external_username", ""), prefs.get("external_password", ""), onFinishListener);
        } else {
            mOnFinishListener = onFinishListener;
            Util.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    // Reset before each new dialog so a flag left from an earlier attempt cannot
                    // hide a cancel.
                    mIsTryingLogin = false;
                    final LoginDialogFragment dialog = new LoginDialogFragment();
                    // Committing with state loss lets the dialog be shown even after the activity
                    // has saved its state.
                    dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "login");
                }
            });
        }
    }

    @Override
    public void authenticate(final FragmentActivity activity, OnFinishListener onFinishListener) {
        authenticate(activity, true, onFinishListener);
    }

    @Override
    protected void importProfile(Activity activity, OnFinishListener onFinishListener) {
        // A username login brings no profile data, so an empty map is passed to the shared profile
        // listener.
        Map<String, String> attendeeDataMap = Collections.emptyMap();
        getOnSocialNetworkProfileListener(activity, onFinishListener).onSocialNetworkProfileSuccess(attendeeDataMap);
    }

    @Override
    protected String getProfileCreatedPopupSubtitle(Activity activity) {
        return null;
    }

    public static class LoginDialogFragment extends DialogFragment
    {
        /**
         * Kept so onResume can put scanned codes into the same view that onCreateDialog created.
         */
        View mAttendeeAuthView;

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            // Undoes the bus registration made in onCreateDialog.
            BusProvider.unregister(this);
            // A scanned code is removed whenever the dialog goes away, so it is not prefilled into
            // a later dialog.
            Prefs.getInstance().remove("pref_scanner_code");

            // Dismissing without a login attempt reports null, meaning cancelled. After a login is
            // sent, the login result reaches the listener instead.
            if (!mIsTryingLogin)
            {
                // The cast requires the AttendeeApi singleton to be this class or a subclass of
                // it.
                AttendeeApiWithUsernamePassword api = (AttendeeApiWithUsernamePassword)AttendeeApi.getInstance();
                OnFinishListener listener = api.getOnFinishListener();
                if (listener != null)
                {
                    listener.onFinish(null);
                }
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();

            AttendeeApiWithUsernamePassword api = (AttendeeApiWithUsernamePassword)AttendeeApi.getInstance();
            // Runs on every resume, so a code stored by the scanner dialog is copied into the
            // fields when this dialog comes back.
            api.populateScannedResults(mAttendeeAuthView);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            final AttendeeApiWithUsernamePassword api = (AttendeeApiWithUsernamePassword) AttendeeApi.getInstance();
            // Inflated with a null parent because an AlertDialog hosts the view.
            mAttendeeAuthView = api.getAttendeeAuthenticationView(LayoutInflater.from(activity), null);

            // Uses the application context unless the activity has an action bar, in which case
            // its themed context styles the dialog.
            Context themedContext = Controller.getContext();
            if (activity != null && activity instanceof AppCompatActivity)
            {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null)
                {
                    themedContext = actionBar.getThemedContext();
                }
            }

            // On success the dialog closes; on failure it stays open for another try. In both
            // cases the result is forwarded to the stored listener.
            api.populateAttendeeAuthenticationView(activity, mAttendeeAuthView, new OnFinishListener()
            {
                @Override
                public void onFinish(Boolean success)
                {
                    if (success != null && success)
                    {
                        // mIsTryingLogin is still true here, so onDismiss does not report a cancel
                        // on top of this success.
                        dismiss();
                    }
                    else
                    {
                        // the try is over, so closing the dialog now is a cancel again
                        mIsTryingLogin = false;
                    }

                    if (api != null)
                    {
                        OnFinishListener listener = api.getOnFinishListener();
                        if (listener != null)
                        {
                            listener.onFinish(success);
                        }
                    }
                }
            });

            AlertDialog loginDialog = new AlertDialog.Builder(themedContext)
                    .setCancelable(true)
                    .setView(mAttendeeAuthView)
                    .create();

            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Back press or a touch outside the dialog reports null as a cancel.
                    api.getOnFinishListener().onFinish(null);
                }
            });

            // Registered on the event bus for the dialog's lifetime; onDismiss unregisters it.
            BusProvider.register(this);

            return loginDialog;
        }

        /**
         * Works like show but commits with commitAllowingStateLoss, so no IllegalStateException is
         * thrown after onSaveInstanceState.
         */
        public void showAllowingStateLoss(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();

            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public View getAttendeeAuthenticationView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_attendee_authentication, container, false);
    }

    public void populateScannedResults(View attendeeAuthView)
    {
        // Either scanner flag enables prefilling from a scanned code; without one, what the user
        // typed stays. scan_password decides whether the code goes into the password field or the
        // username field.
        boolean enabled = Settings.getBoolean("CONFIG_enable_login_scanner", false);
        boolean scanPassword = Settings.getBoolean("CONFIG_login_scanner_scan_password", false);

        // For example, with only scan_password on and a stored code, the code goes into the
        // password field; with only the scanner flag on, it goes into the username field.
        if ((enabled || scanPassword) && Prefs.getInstance().contains("pref_scanner_code"))
        {
            String code = Prefs.getInstance().get("pref_scanner_code", "");
            if (Settings.getBoolean("CONFIG_login_scanner_scan_password", false))
            {
                EditText passwordET = (EditText) attendeeAuthView.findViewById(R.id.password);
                passwordET.setText(code);
            }
            else
            {
                mUsernameET.setText(code);
            }
        }
    }

    public void populateAttendeeAuthenticationView(final FragmentActivity activity, final View attendeeAuthView, final OnFinishListener onFinishListener)
    {
        TextView loginTitleTV = (TextView) attendeeAuthView.findViewById(R.id.sign_in);
        loginTitleTV.setText(Settings.getString("SEMANTICS_login_title", R.string.login_to_your_account));

        mUsernameET = (EditText) attendeeAuthView.findViewById(R.id.username);
        final EditText passwordET = (EditText) attendeeAuthView.findViewById(R.id.password);

        // With the flag on, the password shows as plain text; otherwise it is masked.
        if (Settings.getBoolean("CONFIG_show_password_input_text", false))
        {
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        else
        {
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // the event is null for soft keyboard actions
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    mIsTryingLogin = true;
                    onLogin(activity, attendeeAuthView, mUsernameET, passwordET, onFinishListener);
                }
                // Returning false leaves the key event to the default handling as well.
                return false;
            }
        });

        mUsernameET.setHint(Settings.getString("SEMANTICS_login_hint_username", R.string.attendee_auth_username));
        passwordET.setHint(Settings.getString("SEMANTICS_login_hint_password", R.string.attendee_auth_password));
        if (Theme.getThemeBoolean("password_input_text_use_default_font", false))
        {
            passwordET.setTypeface(Typeface.DEFAULT);
        }

        final Button accountHelpView = (Button)attendeeAuthView.findViewById(R.id.account_help);
        final List<AccountHelpAction> accountHelpActions = getHelpActions();
        // More than one help action opens a chooser dialog, exactly one runs directly from the
        // button, and none hides the button.
        if (accountHelpActions.size() > 1)
        {
            accountHelpView.setText(SEMANTICS.syncAccountHelp().toUpperCase());
            accountHelpView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showHelpDialog(activity, accountHelpActions);
                }
            });
        }
        else if (accountHelpActions.size() == 1)
        {
            final AccountHelpAction action = accountHelpActions.get(0);
            accountHelpView.setText(action.getLabel().toUpperCase());
            accountHelpView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    accountHelpAction(activity, action);
                }
            });
        }
        else
        {
            accountHelpView.setVisibility(View.GONE);
        }

        final Button loginBtn = (Button) attendeeAuthView.findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsTryingLogin = true;
                onLogin(activity, attendeeAuthView, mUsernameET, passwordET, onFinishListener);
            }
        });

        // Fills in a scanned code right away, before the dialog's first onResume; it needs
        // mUsernameET, which is set above.
        populateScannedResults(attendeeAuthView);

        // Either flag shows the scanner button, the same rule that populateScannedResults uses.
        final boolean enableScanner = Settings.getBoolean("CONFIG_enable_login_scanner", false) ||
                Settings.getBoolean("CONFIG_login_scanner_scan_password", false);

        Button scannerBtn = (Button) attendeeAuthView.findViewById(R.id.scan);
        if (enableScanner)
        {
            scannerBtn.setText(Settings.getString("SEMANTICS_login_method_scanner", "Scanner"));
            scannerBtn.setVisibility(View.VISIBLE);

            scannerBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    // The scanner dialog is added under the same tag, login, so a later lookup by
                    // that tag finds whichever of the two is showing.
                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
                    if (prev != null)
                    {
                        // the login goes on after the scan: no cancel
                        mIsTryingLogin = true;
                        ft.remove(prev);
                    }
                    // Adding the transaction to the back stack lets back from the scanner reverse
                    // it and restore the login dialog.
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    AttendeeScanCodeDialog_F dlg = new AttendeeScanCodeDialog_F();
                    dlg.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dlg.show(ft, "login");
                }
            });
        }
        else
        {
            scannerBtn.setVisibility(View.GONE);
        }

        // With no help button, the scanner and login buttons are resized to wrap their content and
        // laid side by side in a horizontal row.
        if(accountHelpView.getVisibility() == View.GONE) {
            final LinearLayout layoutButtons = (LinearLayout)attendeeAuthView.findViewById(R.id.login_buttons_layout);

            ViewGroup.LayoutParams p = scannerBtn.getLayoutParams();
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scannerBtn.setLayoutParams(p);

            p = loginBtn.getLayoutParams();
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loginBtn.setLayoutParams(p);

            layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    protected List<AccountHelpAction> getHelpActions()
    {
        // Actions are added in a fixed order (password recovery, support email, sign-up), and the
        // list may be empty.
        final List<AccountHelpAction> result = new ArrayList<>();
        final AccountHelpConfiguration helpConfiguration = new AccountHelpConfiguration();

        //forgot password action.
        if (helpConfiguration.isPasswordRecoveryEnabled())
        {
            AccountHelpAction accountHelpAction = new AccountHelpAction(SEMANTICS.syncForgotPassword(),
                    helpConfiguration.getPasswordRecoveryUrl(mPid));
            // Opens externally unless the setting is false; the default is true.
            accountHelpAction.setOpenExternal(Settings.getBoolean("CONFIG_password_recovery_open_external", true));

            result.add(accountHelpAction);
        }

        //email support action.
        if (helpConfiguration.isSupportEmailEnabled())
        {
            // The support address is stored in the url field, and the email subclass uses it as
            // the recipient.
            result.add(new AccountHelpEmailAction(SEMANTICS.syncEmailSupport(), helpConfiguration.getSupportEmailAddress()));
        }

        //sign up action.
        if (helpConfiguration.isSignupUrlEnabled())
        {
            AccountHelpAction accountHelpAction = new AccountHelpAction(SEMANTICS.syncNewUserSignUp(), helpConfiguration.getSignupUrl());
            accountHelpAction.setOpenExternal(Settings.getBoolean("CONFIG_signup_open_external", true));

            result.add(accountHelpAction);
        }

        return result;
    }

    protected void accountHelpAction(FragmentActivity context, AccountHelpAction action)
    {
        action.execute(context);
    }

    private void showHelpDialog(final FragmentActivity activity, final List<AccountHelpAction> accountHelpActions)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sync_account_help);

        //build list of labels.
        final ArrayList<String> items = new ArrayList<>(3);
        for (AccountHelpAction action : accountHelpActions)
        {
            items.add(action.getLabel());
        }

        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                //handle the action
                AccountHelpAction action = accountHelpActions.get(item);
                accountHelpAction(activity, action);
            }
        };
        builder.setItems(items.toArray(new String[items.size()]), actionListener);
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    protected void onLogin(final Activity activity, final View attendeeAuthView, final EditText userNameET, EditText passwordET,
                           final OnFinishListener onFinishListener)
    {
        // When the connection check fails, nothing is sent and onFinishListener is not called.
        if (NetworkUtil.internetConnectedOrToast())
        {
            final String username = getUsername(attendeeAuthView, userNameET);
            final String password = getPassword(passwordET);

            // Both fields are checked before returning, so each empty one shows its own error at
            // the same time.
            boolean valid = validateFields(attendeeAuthView, userNameET, passwordET, username, password);
            if (valid)
            {
                final DialogFragment progressDialog = DialogController.showLoadingDialog();

                doLogin(activity, username, password, new OnFinishListener()
                {
                    @Override
                    public void onFinish(final Boolean success)
                    {
                        // The progress dialog is closed on the UI thread, and only while it is
                        // still attached and the activity is not finishing.
                        Util.runOnUiThread(activity, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressDialog!=null && progressDialog.isAdded() && activity!=null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                        // The caller is notified on whatever thread doLogin calls back on, not
                        // posted to the UI thread.
                        onFinishListener.onFinish(success);
                    }
                });

            }
        }
    }

    protected String getUsername(View loginView, EditText userNameET)
    {
        // Trimmed, so a username of only spaces counts as empty in validateFields.
        return userNameET.getText().toString().trim();
    }

    public OnFinishListener getOnFinishListener()
    {
        return mOnFinishListener;
    }

    @NonNull
    protected String getPassword(EditText passwordET)
    {
        // Trimmed as well, so leading or trailing spaces in the password are never sent.
        return passwordET.getText().toString().trim();
    }

    protected boolean validateFields(View dialogView, EditText userNameET, EditText passwordET, String username, String password)
    {
        boolean valid = true;

        if (TextUtils.isEmpty(username))
        {
            userNameET.setError(Settings.getString("SEMANTICS_login_error_mandatory_username", R.string.attendee_signin_mandatory_username));
            valid = false;
        }

        if (TextUtils.isEmpty(password))
        {
            passwordET.setError(Settings.getString("SEMANTICS_login_error_mandatory_password", R.string.attendee_signin_mandatory_password));
            valid = false;
        }

        return valid;
    }

    /**
     * Base login: the error code is ignored and failure is reported as false, and a network error
     * also shows a toast. AttendeeApiWithExternalAuth replaces this with its external sign-in.
     */
    protected void doLogin(final Activity activity, String username, String password, final OnFinishListener onFinishListener)
    {
        SyncLoginRequest.run(activity, new SyncLoginRequest.OnSyncLoginRequest()
        {
            @Override
            public void onFullyFinished(boolean success, int error_code)
            {
                onFinishListener.onFinish(success);
            }

            @Override
            public void onNetworkError()
            {
                Toast.makeText(activity, R.string.login_failed_generic_msg, Toast.LENGTH_LONG).show();
                onFinishListener.onFinish(false);
            }
        }, username, password, false);
    }

    /**
     * Treats the url field as an email address and opens an email to it instead of a web page.
     */
    private static class AccountHelpEmailAction extends AccountHelpAction
    {
        private AccountHelpEmailAction(String label, String url)
        {
            super(label, url);
        }

        @Override
        public void execute(FragmentActivity context)
        {
            Util.email(context, new String[] { url }, null, null, null, null);
        }
    }

    /**
     * A labelled link for the account-help button or chooser. openExternal defaults to false,
     * which makes execute open the page as a dialog.
     */
    protected static class AccountHelpAction
    {
        protected final String label;
        protected final String url;
        private boolean openExternal;

        private AccountHelpAction(String label, String url)
        {
            this.label = label;
            this.url = url;
        }

        public String getLabel()
        {
            return label;
        }

        public String getUrl()
        {
            return url;
        }

        public void setOpenExternal(boolean openExternal)
        {
            this.openExternal = openExternal;
        }

        public void execute(FragmentActivity context)
        {
            Util.OpenWebSite openWebSite = Util.OpenWebSite.with(context, url);
            if (openExternal)
            {
                openWebSite.setOpenExternal(true);
            }
            else
            {
                openWebSite.openAsDialog();
            }

            openWebSite.disableLoginCheck().open();
        }
    }
}
