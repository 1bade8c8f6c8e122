/*
 * Inflates a login layout with Allow and Deny buttons. Allow calls InstagramGalleryConnect.login,
 * whose listener runs off the main thread, so the outcome goes through Util.runOnUiThread before
 * the host is told. Deny tells the host at once, with no request. The host is looked up again on
 * each event, so a host that doesn't implement InstagramAuthListener, or a fragment that has lost
 * its host, is simply not told.
 */
package com.selbero.instagram.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.connect.InstagramGalleryConnect;

/**
 * The Instagram login, a plain stand-in for Instagram's authorization page: Allow gets the
 * account's access token, Deny refuses. Its host (parent fragment or activity, an
 * InstagramAuthListener) is told the outcome.
 */
public class InstagramAuth_Fragment extends Fragment {

    /** What hosts the login. */
    public interface InstagramAuthListener {
        void onLoginSuccess();

        void onAccessDenied();

        void onGetTokenFailed(String msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instagram_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.instagram_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstagramGalleryConnect.login(new OnFinishResultListener<String>() {
                    @Override
                    public void onFinish(final Boolean success, final String error) {
                        // success and error are final so that the runnable can read them once it
                        // runs on the UI thread.
                        Util.runOnUiThread(InstagramAuth_Fragment.this, new Runnable() {
                            @Override
                            public void run() {
                                InstagramAuthListener listener = listener();
                                // On false the host gets the message passed by login, which is "No
                                // access token".
                                if (listener != null && success) {
                                    listener.onLoginSuccess();
                                } else if (listener != null) {
                                    listener.onGetTokenFailed(error);
                                }
                            }
                        });
                    }
                });
            }
        });
        view.findViewById(R.id.instagram_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deny makes no request and stores no token; only the host hears of it.
                InstagramAuthListener listener = listener();
                if (listener != null) {
                    listener.onAccessDenied();
                }
            }
        });
    }

    private InstagramAuthListener listener() {
        // When a parent fragment exists the activity is not checked, so that parent must implement
        // the interface to be told.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        return host instanceof InstagramAuthListener ? (InstagramAuthListener) host : null;
    }
}
