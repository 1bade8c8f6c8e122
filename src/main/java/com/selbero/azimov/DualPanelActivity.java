package com.selbero.azimov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.GenericTabsAdapter;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.fragments.Interstitial_F;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.OnYoutubeVideoSelectedListener;
import com.selbero.azimov.interfaces.RssFeedStatusListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.otto.OnProgressRunning;
import com.selbero.azimov.otto.ActionBarIndicatorToken;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MeetingsApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher and screen host. On start it gets the content database ready (the bundled copy,
 * or a download), then shows the home (the navigation tabs) and the screen of its intent's deep
 * link. A screen is the fragment of a Nav (Nav.fragment()) posted on the bus by ReplaceInfoUtil,
 * shown with its "navigation" and "side" arguments: a SLAVE screen stands beside a MASTER one on
 * a dual-pane configuration, every other screen takes the whole place and goes on the back
 * stack. Back presses go to the screen first; a skipped interstitial leaves. The host also shows
 * croutons, the activity indicator, the product's custom menu items, and on request the screen's
 * right drawer.
 */
public class DualPanelActivity extends ActionBarActivity implements Database.OnModelInitializeListener,
        Interstitial_F.OnSkipListener, OnYoutubeVideoSelectedListener, RssFeedStatusListener {

    private static final String TAG = "DualPanelActivity";

    private static final String SIDE_MASTER = "master";
    private static final String SIDE_SLAVE = "slave";

    private TextView mTextView;
    private ProgressBar mProgressBar;
    private View mSlavePane;
    private DrawerLayout mDrawerLayout;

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
        mTextView = (TextView) findViewById(R.id.dual_panel_text);
        mProgressBar = (ProgressBar) findViewById(R.id.dual_panel_progress);
        mSlavePane = findViewById(R.id.dual_panel_slave);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dual_panel_drawer_layout);
        // opened by the screen's requests only
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateScreen();
            }
        });

        BusProvider.register(this);

        Nav launchNav = navFromIntent(getIntent());
        if (Database.isDBOpened()) {
            // the database was opened earlier in this process
            mDatabaseReady = true;
            if (savedInstanceState != null) {
                // the screens come back with the fragment manager
                updateScreen();
            } else {
                showHome(launchNav);
            }
        } else {
            mPendingNav = launchNav;
            mDatabaseBusy = true;
            setTitle(R.string.app_name);
            mTextView.setText(R.string.db_preparing);
            mTextView.setVisibility(View.VISIBLE);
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
        BusProvider.register(mAlerts);
        updateProgressBar();
        // a newer content database, at most every CONFIG_database_check_min_delay_seconds
        if (mDatabaseReady) {
            Database.checkForUpdate(getApplicationContext(), this);
        }
    }

    @Override
    protected void onPause() {
        DialogController.clearActivity(this);
        BusProvider.unregister(mAlerts);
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

    // --- the screens

    /**
     * The home, the bottom of the master pane under every other screen, and the screen of the
     * nav (null for none) on it, both at once.
     */
    private void showHome(Nav nav) {
        mTextView.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.dual_panel_master, new Nav("/").fragment()).commitAllowingStateLoss();
        if (nav != null) {
            onNav(nav);
        }
        fm.executePendingTransactions();
        updateScreen();
    }

    /**
     * A screen to open (ReplaceInfoUtil.post), kept until the database is ready. The core
     * preferences and the product may take it first; a nav that the preferences consume, and the
     * home's nav, show the home. A nav without a screen is refused with a message.
     */
    @Subscribe
    public void onNav(Nav nav) {
        if (!mDatabaseReady) {
            mPendingNav = nav;
            return;
        }
        if (com.pritelor.core.model.Prefs.getInstance().handleNav(nav)) {
            nav = new Nav("/");
        } else if (Product.getInstance() != null && Product.getInstance().handleNav(nav)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if ("/".equals(nav.getPath())) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        Fragment screen = nav.fragment();
        if (screen == null) {
            ViewUtil.showCroutonAlert(R.string.nav_no_screen);
            return;
        }
        if (screen instanceof DialogFragment) {
            ((DialogFragment) screen).show(fm, nav.getPath());
            return;
        }
        boolean beside = placementOf(screen) == FragmentPlacement.SLAVE && Util.isTablet()
                && placementOf(fm.findFragmentById(R.id.dual_panel_master)) == FragmentPlacement.MASTER;
        screen.getArguments().putString("side", beside ? SIDE_SLAVE : SIDE_MASTER);
        FragmentTransaction transaction = fm.beginTransaction();
        if (beside) {
            transaction.replace(R.id.dual_panel_slave, screen);
        } else {
            transaction.replace(R.id.dual_panel_master, screen);
            Fragment slave = fm.findFragmentById(R.id.dual_panel_slave);
            if (slave != null) {
                transaction.remove(slave);
            }
        }
        transaction.addToBackStack(nav.toString()).commitAllowingStateLoss();
    }

    private static FragmentPlacement placementOf(Fragment fragment) {
        return (fragment instanceof AzimovFragment)
                ? ((AzimovFragment) fragment).getFragmentPlacement() : FragmentPlacement.INDEPENDENT;
    }

    /** The screen in front: the slave pane's, else the master pane's; null before the home. */
    private Fragment frontScreen() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.dual_panel_slave);
        return (screen != null) ? screen : fm.findFragmentById(R.id.dual_panel_master);
    }

    /** The nav of the screen in front (its "navigation" argument), or null. */
    private Nav frontNav() {
        Fragment screen = frontScreen();
        return (screen == null) ? null : NavUtil.getNavFromBundle(screen.getArguments());
    }

    /** Shows the slave pane when it holds a screen, and the title of the screen in front. */
    private void updateScreen() {
        mSlavePane.setVisibility(getSupportFragmentManager().findFragmentById(R.id.dual_panel_slave) != null
                ? View.VISIBLE : View.GONE);
        Fragment screen = frontScreen();
        Nav nav = frontNav();
        CharSequence title = (nav == null) ? null
                : (screen instanceof AzimovFragment) ? ((AzimovFragment) screen).getTitle() : nav.getTitle();
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        Fragment screen = frontScreen();
        if (screen instanceof AzimovFragment && ((AzimovFragment) screen).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Product.getInstance().getCustomMenuItemFactory().onCreateOptionsMenu(frontNav(), menu);
        Fragment screen = frontScreen();
        if (screen instanceof AzimovFragment && ((AzimovFragment) screen).getRightDrawer() != null) {
            // the screen's right drawer (the schedule's filter)
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.right_drawer, Menu.NONE, R.string.change_filter),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_drawer) {
            onDrawerOpenRequest(new DrawerOpenRequest(Gravity.RIGHT, DrawerOpenRequest.RequestType.open));
            return true;
        }
        return Product.getInstance().getCustomMenuItemFactory().onOptionsItemSelected(frontNav(), item)
                || super.onOptionsItemSelected(item);
    }

    /** The content database is open and its settings are read: the first time, the home shows. */
    @Subscribe
    public void onDbInitTaskedFinished(DbInitTaskedFinished event) {
        mDatabaseBusy = false;
        updateProgressBar();
        // the signed-in attendee's private meetings, when CONFIG_meetings_enabled
        if (AttendeeApi.getInstance().getCurrentAttendee() != null) {
            new MeetingsApi().getMeetings();
        }
        if (!mDatabaseReady) {
            mDatabaseReady = true;
            Nav nav = mPendingNav;
            mPendingNav = null;
            showHome(nav);
        }
    }

    /** Opens the front screen's right drawer (AzimovFragment.getRightDrawer), if it has one. */
    @Subscribe
    public void onDrawerOpenRequest(DrawerOpenRequest request) {
        Fragment screen = frontScreen();
        Fragment drawer = (screen instanceof AzimovFragment) ? ((AzimovFragment) screen).getRightDrawer() : null;
        if (drawer != null && request.getRequestType() == DrawerOpenRequest.RequestType.open) {
            getSupportFragmentManager().beginTransaction().replace(R.id.dual_panel_drawer, drawer)
                    .commitNowAllowingStateLoss();
            mDrawerLayout.openDrawer(request.getGravity());
        }
    }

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

    /** The interstitial in front is skipped, or has no picture: back to the screen under it. */
    @Override
    public void onSkip() {
        if (frontScreen() instanceof Interstitial_F) {
            getSupportFragmentManager().popBackStack();
        }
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

    /**
     * The home (Nav "/"): the navigation tabs of the content database, each the screen of its
     * nav. A back press goes to the tab in front first, and its right drawer is the home's.
     */
    public static class Home_F extends AzimovFragmentImpl {

        private Fragment mCurrentTab;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_home_tabs, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ViewPager pager = (ViewPager) view.findViewById(R.id.home_pager);
            GenericTabsAdapter adapter = new GenericTabsAdapter(getChildFragmentManager()) {
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    if (mCurrentTab != object) {
                        // the host's menu offers the tab's right drawer
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    mCurrentTab = (Fragment) object;
                }
            };
            pager.setAdapter(adapter);
            adapter.swapList(NavigationTabs.getInstance().getNavs());
            ((TabLayout) view.findViewById(R.id.home_tabs)).setupWithViewPager(pager);
        }

        @Override
        public Fragment getRightDrawer() {
            return (mCurrentTab instanceof AzimovFragment) ? ((AzimovFragment) mCurrentTab).getRightDrawer() : null;
        }

        @Override
        public boolean onBackPress() {
            return (mCurrentTab instanceof AzimovFragment && ((AzimovFragment) mCurrentTab).onBackPress())
                    || super.onBackPress();
        }
    }

    // --- details pages

    /**
     * The action bar lets the screen's top show through (a details page with a blurred header);
     * the next themed screen gives it its background again.
     */
    public void enableTransparentOverlayActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    // --- the activity indicator

    /** The indicator tokens of the screens' running work (OnProgressRunning), latest first. */
    private final Deque<Integer> mRunningTokens = new ArrayDeque<>();

    /** A screen's work started or ended: the activity indicator shows meanwhile. */
    @Subscribe
    public void onProgressRunning(OnProgressRunning event) {
        if (event.isRunning()) {
            mRunningTokens.push(ActionBarProgressControllerImpl.startProgressBarGetToken());
        } else if (!mRunningTokens.isEmpty()) {
            ActionBarProgressControllerImpl.stopProgressBar(mRunningTokens.pop());
        }
    }

    @Override
    public void onRssFeedStartedLoading() {
        onProgressRunning(new OnProgressRunning(true));
    }

    @Override
    public void onRssFeedFinishedLoading() {
        onProgressRunning(new OnProgressRunning(false));
    }

    /** A video of a list: opened in the app that plays it (or the browser). */
    @Override
    public void onYoutubeVideoSelected(String url) {
        Util.OpenWebSite.with(this, url).setOpenExternal(true).disableLoginCheck().open();
    }

    /** The indicator tokens of the ActionBarIndicatorToken events shown. */
    private final Map<ActionBarIndicatorToken, Integer> mIndicatorTokens = new HashMap<>();

    /** A token shown: the activity indicator shows until the same token is posted hidden. */
    @Subscribe
    public void onActionBarIndicatorToken(ActionBarIndicatorToken token) {
        Integer held = mIndicatorTokens.remove(token);
        if (held != null) {
            ActionBarProgressControllerImpl.stopProgressBar(held);
        }
        if (token.isShow()) {
            mIndicatorTokens.put(token, ActionBarProgressControllerImpl.startProgressBarGetToken());
        }
    }

    // ---- alerts (beacon messages) show while the host is in front; else nobody takes
    // them and BeaconService makes them notifications

    private final Object mAlerts = new Object() {
        @Subscribe
        public void onAlert(AlertInfo alert) {
            showAlert(alert.getNav());
        }
    };

    /** The alert's message; OK opens its OK link, else the alert's own link; Cancel its cancel link, if any. */
    private void showAlert(final Nav nav) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(nav.getAlertMessage())
                .setPositiveButton(TextUtils.isEmpty(nav.getAlertOk()) ? getString(R.string.beacon_alert_ok) : nav.getAlertOk(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onNav(TextUtils.isEmpty(nav.getAlertOkUrl()) ? nav : new Nav(nav.getAlertOkUrl()));
                            }
                        });
        if (!TextUtils.isEmpty(nav.getAlertCancel())) {
            builder.setNegativeButton(nav.getAlertCancel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                        onNav(new Nav(nav.getAlertCancelUrl()));
                    }
                }
            });
        }
        builder.show();
    }
}
