package com.selbero.azimov.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.core.model.Product;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.vision.barcode.Barcode;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.fragments.BarcodeScannerDialogFragment;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Game_Fragment extends AbsTabsPager_F {

    // the tabs
    private ArrayList<GameTab> mTabs;

    private static final String GAME_CODE_INPUT_METHOD_MANUAL = "manual";
    private static final String GAME_CODE_INPUT_METHOD_SCAN = "scan";

    private DangerousPermissionHelper mCameraPermissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private BarcodeScannerDialogFragment mScannerDialogFragment;

    private GameTabsPagerAdapter mGameTabsPagerAdapter;

    /**
     * Refresh the adapter when the attendee logs in
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        refreshTabs();
    }

    /**
     * Refresh the tabs when the attendee profile is updated.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated onAttendeeProfileUpdated) {
        refreshTabs();
    }

    private void refreshTabs() {

        View view = getView();
        // Reload the tabs first so that initTabs, initAdd and initBottomBar all see the attendee
        // state that follows the login or profile change.
        mTabs = GameApi.getInstance().getTabs();

        // init the tab view
        initTabs(view);

        // go through and init the FAB to add codes
        initAdd(view);

        // check if we need to add a bottom nav bar to the view
        initBottomBar(view);
    }

    /**
     * Refresh the tabs when the Tabs array of GameTabs object is updated.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onGameTabsUpdated(OnGameTabsUpdated onGameTabsUpdated) {

        // update the number of tabs
        ArrayList<GameTab> gameTabs = onGameTabsUpdated.getGameTabs();
        // Swap the adapter's list before either notify call so both redraw from the new tabs.
        mGameTabsPagerAdapter.setTabs(gameTabs);

        // show or hide the tabs
        mSlidingTabs.setVisibility(gameTabs.size() > 1 ? View.VISIBLE : View.GONE);
        mSlidingTabs.notifyDataSetChanged();
        mGameTabsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // prepare
        mTabs = GameApi.getInstance().getTabs();

        // setup the sliding tabs
        super.onViewCreated(view, savedInstanceState);

        // setup the header
        GameHeader_F headerFragment = new GameHeader_F();
        // replace, not add, so that recreating the view does not stack a second header in
        // game_header.
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, headerFragment).commit();

        // go through and init the FAB to add codes
        initAdd(view);

        // check if we need to add a bottom nav bar to the view
        initBottomBar(view);

        // enable bluetooth
        if (isLoggedIn() && Product.getInstance().getBeaconService().isFeatureEnabled()) {
            // Bluetooth is requested only for a logged-in attendee when the beacon feature is on.
            GameApi.getInstance().triggerAction(GameActionType.ENABLE_BLUETOOTH);
        }

        // register
        BusProvider.register(this);
    }

    private void initBottomBar(View view) {

        // get the bottom bar
        BottomBarView bottomBar = BottomBarUtil.getBottomBar(view, R.id.bbv_bottom_bar);
        // This method runs again on every refresh, so existing items are cleared first to keep
        // buttons from repeating.
        bottomBar.removeItemViews();

        if (!isLoggedIn()) {
            bottomBar.setVisibility(View.GONE);
        } else {

            // allow the bottom bar to be shown
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.style();

            if (Settings.getBoolean("CONFIG_actions_enable_rules", true)) {

                // add the bottom bar button to the associated rules page
                new BarItem.BarItemBuilder(getString(R.string.game_rules), null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReplaceInfoUtil.post(new Nav("/game_rules"));
                            }
                        })
                        .addToBar(bottomBar)
                        .build();
            }

            // initAdd hides the FAB when this flag is on, so the entry button sits either in the
            // bottom bar or on the FAB, never both. Despite the flag name, it opens manual entry.
            if (Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", false)) {

                // add the add bottom bar item button
                new BarItem.BarItemBuilder(getString(R.string.game_enter_button_title), null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showCodeEditBox();
                            }
                        })
                        .addToBar(bottomBar)
                        .build();
            }

            if (Settings.getBoolean("CONFIG_actions_enable_leaderboard", true)) {

                // add the leaderboard page
                new BarItem.BarItemBuilder(getString(R.string.game_leaderboard), null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReplaceInfoUtil.post(new Nav("/leaderboard"));
                            }
                        })
                        .addToBar(bottomBar)
                        .build();
            }
        }
    }

    /**
     * Check if an attendee is logged in
     */
    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Display the alert to allow for code entry
     */
    private void showCodeEditBox() {
        final EditText codeET = new EditText(getActivity());
        codeET.setHint(Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_hint", R.string.game_add_manual_hint));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_message", R.string.game_add_manual_title))
                .setView(codeET)
                .setPositiveButton(R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // get the code from the box
                        String code = codeET.getText().toString();

                        // add the code
                        addCode(code);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

    }

    /**
     * Show the code scanner
     */
    private void showCodeScanner() {
        // The dialog or permission request is posted to the main thread and runs after the current
        // click or permission callback has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // check permission
                if (mCameraPermissionHelper.isPermissionEnabledByUser()) {
                    String message = getString(R.string.game_add_scan_message);
                    mScannerDialogFragment = BarcodeScannerDialogFragment.newInstance(null, message);
                    mScannerDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                } else {
                    mCameraPermissionHelper.requestPermission(R.string.error_message_camera_qr_reader, Game_Fragment.this, DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
                }
            }
        });
    }

    /**
     * Initialize the add button and related menus
     */
    private void initAdd(View view) {

        // display the FAB only when it belongs on the main screen and a logged in attendee has not opted out
        boolean showScanButtonOnMain = Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", true) &&
                !Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", false);
        // Even when the layout allows it, the FAB is hidden for a logged-out attendee or one who
        // has opted out of the attendee list.
        final boolean displayFAB = showScanButtonOnMain && isLoggedIn() && !AttendeeApi.getInstance().hasAttendeeListOptOut();

        // add code
        final FloatingActionsMenu addMenuFab = (FloatingActionsMenu) view.findViewById(R.id.game_add_menu_btn);
        addMenuFab.setVisibility(displayFAB ? View.VISIBLE : View.GONE);

        JSONArray inputMethods = Settings.getJSONArray("CONFIG_game_code_input_methods");
        // With exactly one configured method, the main button acts directly and does not expand.
        // With no array, an empty array or two or more entries, the expanding menu offers both
        // scan and manual entry.
        if (inputMethods != null && inputMethods.length() == 1) {
            View addButton = addMenuFab.findViewById(R.id.fab_expand_menu_button);

            String method = inputMethods.optString(0);
            if (GAME_CODE_INPUT_METHOD_MANUAL.equals(method)) {
                // manual

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCodeEditBox();
                    }
                });

            } else if (GAME_CODE_INPUT_METHOD_SCAN.equals(method)) {
                // scan

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCodeScanner();
                    }
                });

            } else {
                // could not get options

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtil.displayAlertMsgOnUI(R.string.game_no_input_methods);
                    }
                });
            }

        } else {

            View scanFab = view.findViewById(R.id.game_add_scan_btn);
            scanFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Collapse the menu first so it is not left open behind the dialog.
                    addMenuFab.collapse();
                    showCodeScanner();
                }
            });

            FloatingActionButton addManualFab = (FloatingActionButton) view.findViewById(R.id.game_add_manual_btn);
            addManualFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // create the manual add view

                    addMenuFab.collapse();
                    showCodeEditBox();
                }
            });
        }
    }

    /**
     * Listen for permission callbacks
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The scanner reopens only when the camera grant arrives for this request code. A denial
        // leaves the screen as it is.
        if (requestCode == DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA && mCameraPermissionHelper.isPermissionRequestGranted(grantResults)) {
            showCodeScanner();
        }
    }

    /**
     * Add a code
     */
    private void addCode(String code) {

        // create the data
        HashMap<String, Object> data = new HashMap<>();
        // The code is sent exactly as typed or scanned, with no trimming and no empty check.
        data.put("code", code);

        // check if we are online
        if (!NetworkUtil.isInternetConnected()) {
            // The alert does not stop the request. triggerAction below runs whether or not the
            // device is online.
            ViewUtil.displayAlertMsgOnUI(Settings.getString("SEMANTICS_game_action_scanner_offline_alert_message", R.string.game_add_offline));
        }

        // trigger the result
        GameApi.getInstance().triggerAction(GameActionType.CODE, data, new OnFinishResultListener<String>() {
            @Override
            public void onFinish(Boolean success, String userMessage) {

                // see if we need to update the tabs
                if (success != null && success) {
                    mTabs = GameApi.getInstance().getTabs();

                    // initialize the tabs of the view
                    initTabs(getView());

                }
                // see if we have a string to display
                if (!TextUtils.isEmpty(userMessage)) {
                    if (success != null && success) {
                        ViewUtil.displayInfoMsgOnUI(userMessage);
                    } else {
                        ViewUtil.displayAlertMsgOnUI(userMessage);
                    }
                } else if (success != null && !success) {
                    // display a general message
                    ViewUtil.displayGenericAlertMsgOnUI();
                }
            }
        });
    }

    /**
     * Listen for scan results
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onScanResult(Barcode result) {

        // add the code
        addCode(result.rawValue);

        // hide the scanner dialog
        if (mScannerDialogFragment != null && mScannerDialogFragment.isVisible()) {
            // The code is submitted before the dialog closes. Dismiss is skipped when the scanner
            // is not showing, for example when the code was entered by hand.
            mScannerDialogFragment.dismiss();
        }

    }

    @Override
    protected PagerAdapter getNewPagerAdapter() {
        // The adapter is kept in a field so onGameTabsUpdated can push new tabs into it without
        // rebuilding the pager.
        mGameTabsPagerAdapter = new GameTabsPagerAdapter(getChildFragmentManager(), mTabs);
        return mGameTabsPagerAdapter;
    }

    /**
     * Generate a new instance of the {@link Game_Fragment}
     */
    public static Game_Fragment newInstance() {
        return new Game_Fragment();
    }

    /**
     * Unregister when the fragment view is destroyed
     */
    @Override
    public void onDestroyView() {
        // Unregister before the view is torn down so no bus event reaches a handler that needs
        // getView().
        BusProvider.unregister(this);
        super.onDestroyView();
    }


}
