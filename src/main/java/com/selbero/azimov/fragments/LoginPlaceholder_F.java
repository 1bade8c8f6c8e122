/*
 * Fills an EmptyView that stands in for the attendee list, with content chosen from the login and
 * attendee-list state. A logged-out user gets a login prompt, and its picture and title can come
 * from the fragment arguments. A logged-in user who opted out gets an opt-in button; one with list
 * permission and the attendee stream allowed gets an unknown-error title; anyone else gets a
 * no-permission message. After an opt-in finishes, onViewCreated runs again on the UI thread to
 * rebuild the view for the new state.
 */
package com.selbero.azimov.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.EmptyViewBuilder;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Shows a placeholder for the Attendee list: a login prompt when logged out,
 * otherwise an opt-in offer or a permission message.
 */
public class LoginPlaceholder_F extends Azimov_F
{
    /**
     * Argument keys, read only in the logged-out branch. Both fall back to defaults when absent,
     * but getArguments itself must not be null there.
     */
    public final static String KEY_PICTURE_RES_ID = "KEY_PICTURE_RES_ID";
    public final static String KEY_TITLE = "KEY_TITLE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.login_placeholder, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final EmptyView evEmpty = (EmptyView) view.findViewById(R.id.ev_empty);
        EmptyViewBuilder builder = new EmptyViewBuilder();
        if (!AttendeeApi.getInstance().isLoggedIn())
        {
            int pictureResId = getArguments().getInt(KEY_PICTURE_RES_ID,
                    R.drawable.attendee_list_login);
            builder.loginEnabled(getActivity());
            String title = getArguments().getString(KEY_TITLE,
                    getString(R.string.attendee_list_please_login));
            builder.title(title);
            // On API 21 and up the drawable is loaded with the application context's theme; older
            // versions use the unthemed call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.picture(Controller.getContext().getResources().
                        getDrawable(pictureResId, Controller.getContext().getTheme()));
            else
                //noinspection deprecation
                builder.picture(Controller.getContext().getResources().getDrawable(pictureResId));
        }
        else
        {
            if (AttendeeApi.getInstance().hasAttendeeListOptOut())
            {
                int title = R.string.session_live_title_opt_in;
                int subtitle = R.string.session_live_subtitle_opt_in;
                // The click puts the view into its loading state, and the rerun of onViewCreated
                // that follows the opt-in puts it back to default.
                builder.withButton(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // optInAttendeeList stores the opt-in once the server took it.
                        AttendeeApi.getInstance().optInAttendeeList(new OnFinishListener()
                        {
                            @Override
                            public void onFinish(Boolean success)
                            {
                                Util.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Shown again for the state the opt-in left.
                                        if (getView() != null)
                                            onViewCreated(getView(), null);
                                    }
                                });
                            }
                        });
                        // Loading until optInAttendeeList finishes.
                        evEmpty.setState(EmptyView.STATE_LOADING);
                    }
                }, R.string.psn_button_opt_in);
                builder.title(title).subtitle(subtitle);
            }
            else if (AttendeeApi.getInstance().hasAttendeeListPermission()
                    && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_stream))
            {
                int title = R.string.session_live_error_unknown;
                builder.title(title);
            }
            else
            {
                int title = R.string.session_live_title_no_permission;
                int subtitle = R.string.session_live_subtitle_no_permission;
                builder.title(title).subtitle(subtitle);
            }
        }
        // After the content is built into evEmpty, the view is set to its default state and shown.
        // This also clears any loading state left by the opt-in button.
        builder.withEmptyView(evEmpty);
        builder.build();
        evEmpty.setState(EmptyView.STATE_DEFAULT);
        evEmpty.setVisibility(View.VISIBLE);
    }

}
