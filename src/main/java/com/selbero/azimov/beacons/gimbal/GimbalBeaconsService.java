/*
 * Bridges Gimbal place monitoring to the app's event bus for as long as this Android service
 * exists. onCreate registers one listener with the PlaceManager singleton and starts monitoring,
 * and onDestroy stops monitoring and unregisters that same listener. In between, each visit start,
 * beacon sighting and visit end is turned into a BeaconVisit and posted in the matching
 * BeaconService event.
 */
package com.selbero.azimov.beacons.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gimbal.android.BeaconSighting;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.beacons.BeaconVisit;
import com.selbero.azimov.model.otto.BusProvider;

import java.util.List;

/**
 * The Gimbal beacon provider: while it runs, Gimbal's place visits are posted as the
 * provider-neutral BeaconService.OnArrival, OnReceivedSighting and OnDeparture.
 */
public class GimbalBeaconsService extends Service {

    /**
     * Kept in a field so that onDestroy removes the very instance that onCreate added.
     */
    private final PlaceEventListener mListener = new PlaceEventListener() {
        @Override
        public void onVisitStart(Visit visit) {
            // Arrival and departure carry no signal reading, so their RSSI is 0.
            BusProvider.post(new BeaconService.OnArrival(toBeaconVisit(visit, 0)));
        }

        @Override
        public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
            // One sighting can belong to several open visits, and each of them gets its own event
            // carrying the sighting's RSSI.
            for (Visit visit : visits) {
                BusProvider.post(new BeaconService.OnReceivedSighting(toBeaconVisit(visit, sighting.getRSSI())));
            }
        }

        @Override
        public void onVisitEnd(Visit visit) {
            BusProvider.post(new BeaconService.OnDeparture(toBeaconVisit(visit, 0)));
        }
    };

    private static BeaconVisit toBeaconVisit(Visit visit, int rssi) {
        return new BeaconVisit(visit.getPlace().getIdentifier(), visit.getDwellTimeInMillis(), rssi,
                visit.getArrivalTimeInMillis());
    }

    /** True when the app is built with the Gimbal provider (R.bool.gimbal_enabled). */
    public static boolean isEnabled() {
        return Controller.getContext().getResources().getBoolean(R.bool.gimbal_enabled);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlaceManager.getInstance().addListener(mListener);
        PlaceManager.getInstance().startMonitoring();
    }

    @Override
    public void onDestroy() {
        PlaceManager.getInstance().stopMonitoring();
        PlaceManager.getInstance().removeListener(mListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but can't bind to it.
        return null;
    }
}
