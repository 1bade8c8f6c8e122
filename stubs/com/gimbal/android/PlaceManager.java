package com.gimbal.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Gimbal SDK's place manager (the SDK is not served): while monitoring it
 * reports to its listeners the visits of the beacons it is given (arrive, sight, depart), as
 * the SDK does when the radio sees them; a visit's dwell time runs from its arrival.
 */
public class PlaceManager {

    private static final PlaceManager INSTANCE = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new ArrayList<>();
    private final Map<String, Visit> mVisits = new HashMap<>();
    private boolean mMonitoring;

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public void startMonitoring() {
        mMonitoring = true;
    }

    public void stopMonitoring() {
        mMonitoring = false;
        mVisits.clear();
    }

    /** The beacon of this place comes in range: a visit starts. */
    public void arrive(String place, long timeMillis) {
        if (mMonitoring && !mVisits.containsKey(place)) {
            Visit visit = new Visit(new Place(place), timeMillis);
            mVisits.put(place, visit);
            for (PlaceEventListener listener : new ArrayList<>(mListeners)) {
                listener.onVisitStart(visit);
            }
        }
    }

    /** The beacon is seen again with this signal strength (its visit starts first if none). */
    public void sight(String place, int rssi, long timeMillis) {
        arrive(place, timeMillis);
        Visit visit = mVisits.get(place);
        if (visit != null) {
            visit.mLastSeen = timeMillis;
            for (PlaceEventListener listener : new ArrayList<>(mListeners)) {
                listener.onBeaconSighting(new BeaconSighting(rssi), Collections.singletonList(visit));
            }
        }
    }

    /** The beacon is out of range: its visit ends. */
    public void depart(String place, long timeMillis) {
        Visit visit = mMonitoring ? mVisits.remove(place) : null;
        if (visit != null) {
            visit.mLastSeen = timeMillis;
            for (PlaceEventListener listener : new ArrayList<>(mListeners)) {
                listener.onVisitEnd(visit);
            }
        }
    }
}
