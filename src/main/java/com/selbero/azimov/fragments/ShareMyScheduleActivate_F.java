/*
 * Lets the user turn on schedule sharing through the product's share-schedule source, logging the
 * attendee in first when that is needed. Tapping connect checks the network, shows a
 * non-cancelable spinner, then either calls activate() directly or starts a login. After a login,
 * onAttendeeLogin is the shown path that continues to activate(). activate() hides the spinner
 * when enabling finishes. On success it posts a status-changed event and may show a one-time
 * prompt to skip or post a first share. mProgressDialog is the shared spinner state, and a
 * preference key records that the prompt has been shown.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.Product;
import com.pritelor.core.source.LinkedInShareScheduleSource;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * This fragment prompts the user to login to the social network and
 * activate sharing of their schedule.
 */
public class ShareMyScheduleActivate_F extends Azimov_F {

    private static final String TAG = ShareMyScheduleActivate_F.class.getSimpleName();
    private ProgressDialogFragment mProgressDialog;
    /**
     * Only the presence of this key in Prefs is checked, not its value, so once
     * onShareMyScheduleEnabled stores it the first-share prompt is not shown again while the key
     * stays stored.
     */
    String PREF_POST_POPUP_SHOWN = "pref_post_popup_shown";

    /**
     * Otto calls this only while the fragment is registered on the bus; it enables sharing after a
     * login, and the spinner shown by connectSocialNetwork stays up until activate() hides it.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        activate();
    }

    @Override
    public boolean registerBusProviderOnResumeOnPause() {
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up at run time by resource type and name through
        // ShareMyScheduleResourceUtil rather than through a generated R constant.
        View activateView = inflater.inflate(ShareMyScheduleResourceUtil.getResourceId("layout", "fragment_share_my_sched_activate"), container, false);

        // title
        TextView titleTV = (TextView) activateView.findViewById(R.id.title);
        // Settings strings override the texts; the fallback resources are the Facebook wording
        // whichever share source is in use.
        titleTV.setText(Settings.getString(
                "SEMANTICS_share_my_schedule_intro_title",
                R.string.share_my_sched_activate_title_facebook));

        // subtitle
        TextView subtitleTV = (TextView) activateView.findViewById(R.id.subtitle);
        subtitleTV.setText(Settings.getString(
                "SEMANTICS_share_my_schedule_intro_desc",
                R.string.share_my_sched_activate_subtitle_facebook));

        // connect button
        Button connect = (Button) activateView.findViewById(R.id.connect);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectSocialNetwork();
            }
        });

        return activateView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Logs the attendee into the social network then activates schedule sharing with us
     */
    private void connectSocialNetwork() {
        // When this returns false the click does nothing further, so no spinner is shown.
        if (NetworkUtil.internetConnectedOrCrouton(getActivity())) {
            // The spinner is shown before either branch, and both the login path and the direct
            // activate() path end by hiding it.
            showLoadingSpinner();

            // if logged in, enable sharing, otherwise login first, then enable sharing
            if (!AttendeeApi.getInstance().isLoggedIn()) {
                // The success callback does nothing; continuing to activate() after a login
                // happens in onAttendeeLogin. Failure and cancel have no follow-up step and only
                // hide the spinner.
                AttendeeApi.getInstance().login(getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {

                    @Override
                    public void onAttendeeActivated(boolean profileJustCreated) {
                    }

                    @Override
                    public void onFail() {
                        // hide the dialog
                        hideLoadingSpinner();
                    }

                    @Override
                    public void onCancel() {
                        hideLoadingSpinner();
                    }
                });

            } else {
                // Already logged in, so the login step is skipped and the spinner stays up until
                // the enable callback hides it.
                activate();
            }
        }
    }

    /**
     * Activates sharing with the social network.
     */
    private void activate() {
        // The result arrives through the listener with a nullable Boolean, so there are three
        // outcomes: true, false and null.
        Product.getInstance().getShareScheduleSource().enable(new OnFinishListenerWithErrorMsg() {

            @Override
            public void onFinish(Boolean success, String errorMsg) {
                // hide the dialog
                hideLoadingSpinner();

                // A null activity means the fragment is detached, so no UI follows; a null success
                // also shows nothing, and in both cases only the spinner is hidden.
                if (getActivity() != null && success != null) {
                    if (success) {
                        onShareMyScheduleEnabled();

                    } else {
                        // On failure an alert appears only when the source supplies a non-empty
                        // message; otherwise the failure is silent.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ViewUtil.displayAlertMsgOnUI(errorMsg);
                        }
                    }
                }
            }
        });

    }

    /**
     * Dismissal goes through Util.runOnUiThread so it can be called from the login and enable
     * callbacks whatever thread they arrive on; a null dialog means the spinner was never created.
     */
    private void hideLoadingSpinner() {
        Util.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The single dialog is created lazily and reused on later clicks. Making it non-cancelable
     * keeps the user from backing out while a request is pending. It is added under the tag
     * loading_dialog.
     */
    private void showLoadingSpinner() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.setCancelable(false);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        mProgressDialog.show(fm, "loading_dialog");
    }

    /**
     * When successfully enabling share my schedule, prompt the user to share
     * their schedule for the first time.
     */
    private void onShareMyScheduleEnabled() {
        Log.d(TAG, "onShareMyScheduleEnabled");

        // Captured once and used by the runnable for theme colors, the dialog builder and the post
        // call.
        final FragmentActivity activity = getActivity();

        // The status event is posted on every success before the prompt decision, so listeners
        // learn that sharing is enabled even when no prompt is shown.
        Util.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // notify listeners that sharing is now enabled
                BusProvider.getInstance().post(new IShareScheduleSource.OnShareMyScheduleStatusChanged(true));

                // The prompt appears only when CONFIG_share_my_schedule_show_prompt is true
                // (default true) and the shown key is absent. For example, a first success with
                // default settings shows it, and later successes do not.
                Prefs prefs = Prefs.getInstance();

                // first time sharing?
                if (Settings.getBoolean("CONFIG_share_my_schedule_show_prompt", true)
                        && !prefs.contains(PREF_POST_POPUP_SHOWN)) {
                    // show the prompt dialog to share for the first time
                    // inflate custom layout (contains title and subtitle)
                    View promptView = View.inflate(Controller.getContext(),
                            ShareMyScheduleResourceUtil.getResourceId("layout", "share_my_sched_activated_prompt"),
                            null);

                    // title
                    TextView tvTitle = (TextView) promptView.findViewById(R.id.tv_title);
                    // The title keeps the layout's own text unless the setting supplies a
                    // non-empty string.
                    String title = Settings.getString("SEMANTICS_share_my_schedule_activated_title");
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    }
                    // Theme colors are applied only when they resolve to non-null, otherwise the
                    // layout's colors stay; the subtitle follows the same rule.
                    Integer titleColor = Theme.GetColor
                            .with(activity)
                            .res(R.color.share_my_sched_activated_prompt_title)
                            .getColor();

                    if (titleColor != null) {
                        tvTitle.setTextColor(titleColor);
                    }

                    // subtitle
                    Integer subtitleColor = Theme.GetColor
                            .with(activity)
                            .res(R.color.share_my_sched_activated_prompt_subtitle)
                            .getColor();

                    if (subtitleColor != null) {
                        ((TextView) promptView.findViewById(R.id.tv_subtitle))
                                .setTextColor(subtitleColor);
                    }

                    // The positive button is the skip action and only dismisses; posting sits on
                    // the negative button.
                    AlertDialog.Builder prompt = new AlertDialog.Builder(activity);
                    prompt.setView(promptView);

                    // skip the posting of the first status
                    prompt.setPositiveButton(Controller.getContext().getString(R.string.skip),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    // post button
                    String negativeString = Settings.getString(
                            "SEMANTICS_share_my_schedule_activated_post", Product.getInstance().getShareScheduleSource() instanceof LinkedInShareScheduleSource ? R.string.share_my_sched_activated_post_to_linkedin
                                    : R.string.share_my_sched_activated_post_to_facebook);
                    // negativeString uses the LinkedIn text when the source is a
                    // LinkedInShareScheduleSource and the Facebook text for any other source,
                    // unless the setting overrides it.
                    prompt.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Post outcome: true shows a success info message, false shows an
                            // alert, and null shows nothing.
                            OnFinishListener onFinishListener = new OnFinishListener() {

                                @Override
                                public void onFinish(Boolean success) {
                                    if (success != null) {
                                        if (success) {
                                            ViewUtil.displayInfoMsgOnUI(R.string.share_my_sched_post_success);

                                        } else {
                                            ViewUtil.displayAlertMsgOnUI(R.string.share_my_sched_post_fail);
                                        }
                                    }
                                }
                            };

                            // share status with current reference
                            Product.getInstance().getShareScheduleSource()
                                    .postShareMySchedule(activity, onFinishListener);
                            // The prompt closes right after the post request starts, without
                            // waiting; the outcome is reported only through onFinishListener's
                            // messages.
                            dialog.dismiss();
                        }
                    });

                    prompt.create();

                    // The shown key is stored right after show(), not on a button press, so
                    // closing the prompt any way still counts as shown.
                    prompt.show();

                    // remember prompt was already shown
                    prefs.put(PREF_POST_POPUP_SHOWN, 1);
                }
            }
        });

    }

}
