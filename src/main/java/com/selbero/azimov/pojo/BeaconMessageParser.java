package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.beacons.BeaconAction;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.info.AlertInfo;

/**
 * Turns a triggered beacon action into the alert shown to the user
 * (Product.getBeaconMessageParser): the action's link, whose alert parameters give the buttons,
 * with its message filled from the linked object, posted as an AlertInfo.
 */
public class BeaconMessageParser {

    public BeaconMessageParser() {
    }

    public void createMessage(BeaconAction action, String uid) {
        String message = action.getMessage();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Nav nav = new Nav(TextUtils.isEmpty(action.getDeeplinkUrl()) ? "/" : action.getDeeplinkUrl());
        DataObject dataObject = nav.obj();
        if (dataObject != null) {
            message = dataObject.formatObjectValues(Controller.getContext(), message, null, false);
        }
        nav.setAlertMessage(message);
        nav.setBeaconMajor(uid);
        nav.setBeaconActionId(action.getActionId());
        BusProvider.post(new AlertInfo(nav));
    }
}
