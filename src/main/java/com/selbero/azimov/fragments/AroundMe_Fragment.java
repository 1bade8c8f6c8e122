/*
 * Lists the venues whose beacons are currently in range, reusing VenueList_Fragment's list. The
 * list reloads whenever the beacon service posts an in-range change on the bus, which this
 * fragment subscribes to while resumed. When no venue is in range, the empty view shows a switch
 * for the beacon service. Turning the switch on needs fine-location permission, which is requested
 * with code 5 and settled in onRequestPermissionsResult. Tapping a venue opens it on the tab named
 * in settings.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Around me
 */
public class AroundMe_Fragment extends VenueList_Fragment {

    /**
     * Wraps the fine-location permission. It gates both the switch's starting state and every
     * attempt to enable the beacon service.
     */
    private DangerousPermissionHelper dangerousPermissionHelper = new DangerousPermissionHelper("android.permission.ACCESS_FINE_LOCATION");
    private CompoundButton mBeaconToggleBtn;

    /**
     * Otto delivers this only while the fragment is registered on the bus, which
     * registerBusProviderOnResumeOnPause turns on.
     */
    @Subscribe
    public void onInRangeBeaconActionsChanged(BeaconService.OnInRangeBeaconActionsChanged onInRangeBeaconActionsChanged) {
        // Reloads the list so it reflects the new set of in-range venues.
        launchLoader();
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    protected SqlCursorLoader getCursorLoader() {

        // just load all the beacons that are in range
        return Venue.getVenuesBySerials(getApplicationContext(), BeaconService.getInRangeVenues());
    }

    @Override
    protected void onVenueClick(long venueSerial) {

        // go to the given tab
        Venue venue = new Venue(venueSerial);
        Nav nav = new Nav(venue);
        // The tab name comes from the settings key, so the destination tab is set by
        // configuration.
        nav.setTab(Settings.getString("CONFIG_around_me_venue_default_tab"));
        ReplaceInfoUtil.post(nav);
    }

    @Override
    protected void addMapActionItem(Menu menu) {
        // do not add map menu item
    }

    @Override
    protected void initHeader() {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_around_me, container, false);

        // onCreateView calls initEmptyView itself, so the switch exists before any cursor reaches
        // toggleEmptyView.
        initEmptyView(v);

        return v;
    }

    @Override
    protected void initEmptyView(View v) {
        super.initEmptyView(v);

        mBeaconToggleBtn = (CompoundButton) v.findViewById(R.id.beacon_switch);
        mBeaconToggleBtn.setText(Settings.getString("SEMANTICS_around_me_toggle", R.string.around_me_venue_toggle));

        // set the check based on the beacon service with the check of fine location permission
        mBeaconToggleBtn.setChecked(dangerousPermissionHelper.isPermissionEnabledByUser() && BeaconService.isUserEnabled());
        mBeaconToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (dangerousPermissionHelper.isPermissionEnabledByUser()) {
                        Product.getInstance().getBeaconService().enable();
                    } else {
                        // Unchecking the switch fires this listener again with false, which calls
                        // disable() before the permission is requested.
                        buttonView.setChecked(false);
                        // Request code 5 must match the check in onRequestPermissionsResult.
                        dangerousPermissionHelper.requestPermission(R.string.error_message_location_require, AroundMe_Fragment.this, 5);
                    }
                } else {
                    Product.getInstance().getBeaconService().disable();
                }
            }
        });

        // hide by default
        mBeaconToggleBtn.setVisibility(View.GONE);
    }

    @Override
    protected void toggleEmptyView(Cursor cursor) {
        super.toggleEmptyView(cursor);

        if (mBeaconToggleBtn != null) {
            // A null cursor or zero rows shows the switch; for example, a cursor with 3 venues
            // hides it.
            mBeaconToggleBtn.setVisibility(cursor == null || cursor.getCount() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getEmptyTitle() {
        return Settings.getString("SEMANTICS_beacon_in_range_title", R.string.around_me_venue_empty_title);
    }

    @Override
    public String getEmptySubtitle() {
        return null;
    }

    @Override
    public Drawable getEmptyPictureDrawable() {
        return ActivityCompat.getDrawable(getActivity(), R.drawable.networking_beacons);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checking the switch fires the listener with true, which enables the service if the
        // helper now reports the permission as granted.
        if (requestCode == 5 && dangerousPermissionHelper.isPermissionRequestGranted(grantResults)) {
            mBeaconToggleBtn.setChecked(true);
        }
    }
}
