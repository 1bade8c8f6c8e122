package com.gimbal.android;

import java.util.List;

/** Stands in for the Gimbal SDK's place listener: the visits' start, sightings and end. */
public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
