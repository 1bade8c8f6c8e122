package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.MeetingsApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;
import com.squareup.otto.Subscribe;

/**
 * The launcher and screen host. On start it gets the content database ready (the bundled copy,
 * or a download), then shows the home, or the screen that its intent's deep link or a
 * ReplaceInfoUtil post names (for now its title). It also shows croutons and the activity
 * indicator.
 */
public class DualPanelActivity extends ActionBarActivity implements Database.OnModelInitializeListener {

    private static final String TAG = "DualPanelActivity";

    private TextView mTitleView;
    private TextView mTextView;
    private ProgressBar mProgressBar;

    /** The screen shown; null for the home. */
    private Nav mNav;

    /** A screen asked for before the database was ready. */
    private Nav mPendingNav;

    /** True once the content database is open and its settings are read. */
    private boolean mDatabaseReady;

    /** True while the database is being prepared or downloaded. */
    private boolean mDatabaseBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_panel);
        mTitleView = (TextView) findViewById(R.id.dual_panel_title);
        mTextView = (TextView) findViewById(R.id.dual_panel_text);
        mProgressBar = (ProgressBar) findViewById(R.id.dual_panel_progress);

        BusProvider.register(this);

        Nav launchNav = navFromIntent(getIntent());
        if (Database.isDBOpened()) {
            // the database was opened earlier in this process
            mDatabaseReady = true;
            if (launchNav != null) {
                onNav(launchNav);
            } else {
                showScreen();
            }
        } else {
            mPendingNav = launchNav;
            mDatabaseBusy = true;
            mTitleView.setText(R.string.app_name);
            mTextView.setText(R.string.db_preparing);
            updateProgressBar();
            Model.step1_initDatabaseAndCache(getApplicationContext(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Nav nav = navFromIntent(intent);
        if (nav != null) {
            onNav(nav);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogController.setActivity(this);
        updateProgressBar();
        // a newer content database, at most every CONFIG_database_check_min_delay_seconds
        if (mDatabaseReady) {
            Database.checkForUpdate(getApplicationContext(), this);
        }
    }

    @Override
    protected void onPause() {
        DialogController.clearActivity(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    private static Nav navFromIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data == null ? null : new Nav(data);
    }

    // --- the screen

    /** Shows the current nav, or the home. */
    private void showScreen() {
        String title = null;
        if (mNav != null && !"/".equals(mNav.getPath())) {
            title = mNav.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = mNav.getPath();
            }
            mTextView.setText(null);
            mTextView.setVisibility(View.GONE);
        } else {
            title = getString(R.string.app_name);
            mTextView.setText(R.string.home_text);
            mTextView.setVisibility(View.VISIBLE);
        }
        mTitleView.setText(title);
        setTitle(title);
    }

    /**
     * A screen to open (ReplaceInfoUtil.post), kept until the database is ready. The core
     * preferences and the product may take it first; a nav that the preferences consume shows
     * the home.
     */
    @Subscribe
    public void onNav(Nav nav) {
        if (!mDatabaseReady) {
            mPendingNav = nav;
            return;
        }
        if (com.pritelor.core.model.Prefs.getInstance().handleNav(nav)) {
            nav = null;
        } else if (Product.getInstance() != null && Product.getInstance().handleNav(nav)) {
            return;
        }
        mNav = nav;
        showScreen();
    }

    /** The content database is open and its settings are read. */
    @Subscribe
    public void onDbInitTaskedFinished(DbInitTaskedFinished event) {
        mDatabaseReady = true;
        mDatabaseBusy = false;
        updateProgressBar();
        // the attendee's private meetings, when CONFIG_meetings_enabled
        new MeetingsApi().getMeetings();
        if (mPendingNav != null) {
            Nav nav = mPendingNav;
            mPendingNav = null;
            onNav(nav);
        } else {
            showScreen();
        }
    }

    /** A crouton posted by ViewUtil. */
    @Subscribe
    public void onCrouton(ViewUtil.CroutonBuilder crouton) {
        if (!isFinishing()) {
            crouton.show(this);
        }
    }

    @Subscribe
    public void onProgressVisibility(ActionBarProgressControllerImpl.ProgressVisibility event) {
        updateProgressBar();
    }

    private void updateProgressBar() {
        boolean visible = mDatabaseBusy || ActionBarProgressControllerImpl.isProgressVisible();
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // --- the content database (Database.OnModelInitializeListener; called on any thread)

    @Override
    public void databaseAvailableLocally(final boolean canShowContents) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Context context = getApplicationContext();
                if (canShowContents) {
                    if (!Database.openAvailableDatabase(context)) {
                        showDatabaseError(getString(R.string.generic_error_msg));
                    }
                } else {
                    Database.downloadDb(context, true, DualPanelActivity.this);
                }
            }
        });
    }

    @Override
    public void onNewDatabaseReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !Database.openAvailableDatabase(getApplicationContext())) {
                    showDatabaseError(getString(R.string.generic_error_msg));
                }
            }
        });
    }

    @Override
    public void setDatabaseDownloadProgress(final int percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mDatabaseReady) {
                    mTextView.setText(getString(R.string.db_downloading, percentage));
                }
            }
        });
    }

    @Override
    public void onDatabaseDownloadError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDatabaseError(message);
            }
        });
    }

    @Override
    public void promptDownloadDatabase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Database.promptDatabaseDownload(DualPanelActivity.this, DualPanelActivity.this);
                }
            }
        });
    }

    private void showDatabaseError(String message) {
        Log.w(TAG, "Content database: " + message);
        mDatabaseBusy = false;
        updateProgressBar();
        if (!mDatabaseReady) {
            // nothing to show without a database: the message takes the screen
            mTextView.setText(message);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            ViewUtil.showCroutonAlert(message);
        }
    }
}
