/*
 * Listens on the app's event bus for beacon visits (arrival, dwell sighting, departure) and turns
 * them into beacon actions. Each visit's identifier is looked up in a static device map loaded
 * from the database. For each of that device's actions the service updates a shared in-range map
 * and may record footfall. It then triggers the action once, only when the visit type, minimum
 * dwell, schedule and a rolling trigger limit all allow. Triggering sends analytics and game
 * events, saves the action id and a timestamp to prefs, and passes message building to the
 * product's message parser, sometimes after an asynchronous live-count lookup. Static
 * start/enable/disable gate the service on server settings, a user pref and Bluetooth. Alert
 * events that no subscriber received become system notifications.
 */
package com.selbero.azimov.beacons;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FootFallTracking;
import com.selbero.azimov.pojo.BeaconMessageParser;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Umbel;
import com.selbero.azimov.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This service is responsible for listening to Beacons in a Beacon provider agnostic way.
 * It uses a common Visit interface, subscribe to Visits activities {@link OnArrival}, {@link OnDeparture}, etc., and trigger
 * corresponding {@link BeaconAction}s
 */
@TargetApi(19)
public class BeaconService extends Service {
    private static final String TAG = "BeaconService";
    /**
     * Token in an action's message that replaceUserCountInMessage swaps for the live user count
     * returned by SessionLiveApi.
     */
    private static final String TEMPLATE_RADAR_COUNT = "{:session_live_user_count:}";
    /**
     * Token in the fallback message used when several in-range actions fire together; it becomes
     * the number of distinct in-range venues minus one.
     */
    private static final String TEMPLATE_BEACON_ACTIVE_COUNT = "{:beacon_active_count:}";
    /**
     * Stored value is the comma-joined list of triggered action ids, rewritten in full on each
     * save.
     */
    private static final String PREF_KEY_TRIGGERED_ACTIONS_IDS = "com.selbero.azimov.beacons.PREF_KEY_TRIGGERED_ACTIONS_IDS";
    /**
     * Global pref written by doEnable and disable; isUserEnabled also requires Bluetooth to be on.
     */
    private static final String PREF_KEY_ENABLED = "com.selbero.azimov.beacons.PREF_KEY_ENABLED";
    /**
     * Stored value is a comma-joined list of UTC ISO timestamps, oldest first, because
     * saveTriggerTime only appends.
     */
    private static final String PREF_KEY_TRIGGER_TIMESTAMPS = "com.selbero.azimov.beacons.PREF_KEY_TRIGGER_TIMESTAMPS";
    /**
     * Keyed by the visit identifier that checkVisitWhen looks up; loadBeaconsFromDB replaces the
     * whole map rather than merging into it.
     */
    public static Map<String, BeaconDevice> sMapBeaconDevices = new HashMap<>();

    /**
     * Null until onCreate loads it; checkVisitWhen and the save/clear helpers use it without a
     * null check.
     */
    private static List<String> sTriggeredActionIds;
    /**
     * Kept in insertion order, which isMaxAllowedTriggersReached relies on when it scans from the
     * end.
     */
    private static List<Date> sTriggerTimes;

    /**
     * Filled by loadSettings with a default of 0; a period or count of 0 switches the trigger
     * limit off.
     */
    static long sAllowedTriggersPeriodSec, sAllowedTriggersCount, sFootfallIntervalSec;
    /**
     * Values are the beacon uid that put the action in range; the key set doubles as the set of
     * currently in-range actions.
     */
    private static Map<BeaconAction, String> sInRangeBeaconActions = new HashMap<>();
    static long sLastFootfallTrackedTimestamp = 0;
    /**
     * Strongest-signal baseline for footfall; the debug visit helpers also use it as an RSSI
     * counter.
     */
    static int sLastFootfallRssi = 0;

    /**
     * Called when new database is opened
     *
     * @param event the bus event
     */
    @Subscribe
    public void onPostDatabaseOpen(Model.OnNewDatabaseOpen event) {
        // Only the device map and limits are reloaded here; triggered ids and trigger times
        // persist across databases.
        loadBeaconsFromDB();
        loadSettings();
    }

    /**
     * Called when new beacon visit is received
     *
     * @param event {@link OnArrival} instance
     */
    @Subscribe
    public void onArrival(OnArrival event) {
        Log.d(TAG, "onArrival " + event.visit);
        checkVisitWhen(event.visit, BeaconAction.ActionWhen.ON_ARRIVAL);
    }

    public static void fakeBeaconArrival(String major, long dwellTimeMilli, long arrivalTimeMilli) {
        // Takes the counter's current value as the RSSI and then increments it, so successive
        // calls get rising values.
        BeaconVisit visit = new BeaconVisit(major, dwellTimeMilli, sLastFootfallRssi++, arrivalTimeMilli);
        // Goes through the bus like a provider event, so onArrival handles it exactly as a real
        // arrival.
        BusProvider.post(new OnArrival(visit));
    }

    public static void fakeBeaconDwell(String major, long dwellTimeMilli, long arrivalTimeMilli) {
        BeaconVisit visit = new BeaconVisit(major, dwellTimeMilli, sLastFootfallRssi++, arrivalTimeMilli);
        BusProvider.post(new OnReceivedSighting(visit));
    }

    /**
     * Called when user leaves beacon range
     *
     * @param event {@link OnDeparture} instance
     */
    @Subscribe
    public void onDeparture(OnDeparture event) {
        Log.d(TAG, "onDeparture " + event.visit);
        checkVisitWhen(event.visit, BeaconAction.ActionWhen.ON_DEPARTURE);
    }

    /**
     * Called when new dwell time received
     *
     * @param event {@link OnReceivedSighting} instance
     */
    @Subscribe
    public void onReceivedSighting(OnReceivedSighting event) {
        // Dwell sightings are the only visit type that also drives footfall tracking in
        // checkVisitWhen.
        checkVisitWhen(event.visit, BeaconAction.ActionWhen.ON_DWELL_TIME);
    }

    @Subscribe
    public void onDeadEvent(DeadEvent deadEvent) {
        // Otto wraps an event that had no subscriber in a DeadEvent; an undelivered AlertInfo is
        // shown as a system notification, but only when its nav allows background alerts.
        if (deadEvent.event instanceof AlertInfo) {
            Nav nav = ((AlertInfo) deadEvent.event).getNav();
            if (nav.isAlertBackgroundEnabled()) {
                showSystemNotification(nav);
            }
        }
    }

    @Subscribe
    public void onDebugClearTriggeredActionIds(OnDebugClearTriggeredActionIds event) {
        clearTriggeredActions();
    }

    @Subscribe
    public void onDebugClearTriggerTimes(OnDebugClearTriggerTimes event) {
        clearTriggerTimes();
    }

    /**
     * Start this service if the feature is enabled
     */
    public static void start() {
        // Does nothing unless both the server-side and user-side checks pass, so calling it while
        // disabled is harmless.
        if (isEnabled()) {
            Log.d(TAG, "start");
            Controller app = Controller.getInstance();
            Intent intent = new Intent(app, BeaconService.class);
            app.startService(intent);
        }
    }

    /**
     * Stop this service
     */
    public static void stop() {
        // Stops unconditionally, whatever the enabled state.
        Log.d(TAG, "stop");
        Controller app = Controller.getInstance();
        Intent intent = new Intent(app, BeaconService.class);
        app.stopService(intent);
    }

    /**
     * Enable beacon feature globally, turning Bluetooth on first if needed
     */
    public static void enable() {
        Log.d(TAG, "enable");
        // When Bluetooth is off, enabling waits for the asynchronous flip; if the flip fails the
        // pref is left unchanged and the service is not started.
        if (!Util.isBluetoothEnabled()) {
            Log.d(TAG, "Turning Bluetooth ON");
            Util.flipBluetoothState(new OnFinishListener() {
                @Override
                public void onFinish(Boolean obj) {
                    if (obj) {
                        Log.d(TAG, "Bluetooth is ON");
                        doEnable();
                    } else {
                        Log.e(TAG, "Couldn't turn Bluetooth ON");
                    }
                }
            });
        } else {
            doEnable();
        }
    }

    protected static void doEnable() {
        Log.d(TAG, "doEnable");
        // Must be written before start(), because start() re-reads this pref through isEnabled.
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, true);

        GameApi.getInstance().triggerAction(GameActionType.ENABLE_BLUETOOTH);
        Analytics.getInstance().trackEvent("Beacons", "Settings", "Opted In");

        // start listening to providers
        BeaconService.start();
    }

    /**
     * Disable beacon feature globally
     */
    public static void disable() {
        Log.d(TAG, "disable");
        // Cleared before stopping so a later start() call stays a no-op until the user opts in
        // again.
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, false);
        Analytics.getInstance().trackEvent("Beacons", "Settings", "Opted Out");
        BeaconService.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound, so there is no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Limits are read before registering on the bus so trigger checks see them.
        loadSettings();
        BusProvider.getInstance().register(this);

        loadBeaconsFromDB();
        // Both lists are loaded after registration; handlers reached through checkVisitWhen need
        // them to be non-null.
        sTriggeredActionIds = loadTriggeredActionIds();
        sTriggerTimes = loadTriggerTimes();

        // Provider services start last, once the device map and persisted state are in place.
        startBeaconProviderServices();
    }

    private void loadSettings() {
        sAllowedTriggersPeriodSec = Settings.getLong("CONFIG_beacon_time_period_allowed_triggers", 0);
        sAllowedTriggersCount = Settings.getLong("CONFIG_beacon_max_number_allowed_triggers", 0);
        sFootfallIntervalSec = Settings.getLong("CONFIG_beacon_indoor_footfall_time_interval", 0);
    }

    /**
     * Splits the stored string on commas; a missing or empty value gives an empty list, so "a,b"
     * loads as [a, b] and "" loads as [].
     */
    private LinkedList<String> loadTriggeredActionIds() {
        String savedTriggeredActionIds = Prefs.getInstance().get(PREF_KEY_TRIGGERED_ACTIONS_IDS, null);
        LinkedList<String> retValue;

        if (!TextUtils.isEmpty(savedTriggeredActionIds)) {
            String[] split = savedTriggeredActionIds.split(",");
            retValue = new LinkedList<>(Arrays.asList(split));
        } else {
            retValue = new LinkedList<>();
        }

        return retValue;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    static List<String> getTriggeredActionIds() {
        return sTriggeredActionIds;
    }

    /**
     * Adds the id only if it is absent, so re-triggering never duplicates it, then rewrites the
     * whole stored list and posts OnNewActionTriggered.
     */
    private void saveTriggeredActionId(String actionId) {
        if (!sTriggeredActionIds.contains(actionId)) {
            sTriggeredActionIds.add(actionId);
        }

        Prefs.getInstance().put(PREF_KEY_TRIGGERED_ACTIONS_IDS, TextUtils.join(",", sTriggeredActionIds));

        BusProvider.getInstance().post(new OnNewActionTriggered());
    }

    private void clearTriggeredActions() {
        sTriggeredActionIds.clear();
        // Stores an empty string, which loadTriggeredActionIds reads back as an empty list.
        Prefs.getInstance().put(PREF_KEY_TRIGGERED_ACTIONS_IDS, "");
    }

    static List<Date> getTriggerTimes() {
        return sTriggerTimes;
    }

    /**
     * Parses each stored UTC string back into a Date, in stored order.
     */
    private ArrayList<Date> loadTriggerTimes() {
        String triggerDatesStr = Prefs.getInstance().get(PREF_KEY_TRIGGER_TIMESTAMPS, null);
        ArrayList<Date> retValue;

        if (!TextUtils.isEmpty(triggerDatesStr)) {
            String[] split = triggerDatesStr.split(",");
            retValue = new ArrayList<>(split.length);
            for (String aSplit : split) {
                retValue.add(DateUtil.DateBuilder.withDateUTC(aSplit).getDate());
            }
        } else {
            retValue = new ArrayList<>();
        }

        return retValue;
    }

    /**
     * Appends both in memory and to the stored string instead of re-joining the list, so stored
     * "T1" plus date T2 becomes "T1,T2".
     */
    private void saveTriggerTime(Date date) {
        sTriggerTimes.add(date);

        String triggerDatesStr = Prefs.getInstance().get(PREF_KEY_TRIGGER_TIMESTAMPS, null);
        if (!TextUtils.isEmpty(triggerDatesStr)) {
            triggerDatesStr += ",";
        } else {
            triggerDatesStr = "";
        }

        triggerDatesStr += DateUtil.DateBuilder.withDate(date).getUtcIsoString();
        Prefs.getInstance().put(PREF_KEY_TRIGGER_TIMESTAMPS, triggerDatesStr);

        BusProvider.getInstance().post(new OnNewTriggerTime());
    }

    private void clearTriggerTimes() {
        sTriggerTimes.clear();
        // Removes the key entirely; the next load then returns an empty list.
        Prefs.getInstance().remove(PREF_KEY_TRIGGER_TIMESTAMPS);
    }


    /**
     * A live view of the map's keys, so callers see later additions and removals.
     */
    static Set<BeaconAction> getInRangeBeaconActions() {
        return sInRangeBeaconActions.keySet();
    }

    private void loadBeaconsFromDB() {
        Log.d(TAG, "loadBeaconsFromDB");
        sMapBeaconDevices = BeaconDevice.getBeaconDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        BusProvider.getInstance().unregister(this);

        stopBeaconProviderServices();
    }

    private void startBeaconProviderServices() {
        // Gimbal is the only provider this service starts, and only when its own isEnabled reports
        // true; onDestroy applies the same check when stopping.
        if (GimbalBeaconsService.isEnabled()) {
            startService(new Intent(this, GimbalBeaconsService.class));
        }
    }

    private void stopBeaconProviderServices() {
        if (GimbalBeaconsService.isEnabled()) {
            stopService(new Intent(this, GimbalBeaconsService.class));
        }
    }

    /**
     * Returns whether or not this feature is enabled
     */
    public static boolean isEnabled() {
        return isFeatureEnabled() && isUserEnabled();
    }

    /**
     * Returns whether or not the user enabled this feature
     */
    public static boolean isUserEnabled() {
        // Turning Bluetooth off makes this false even while the opt-in pref is still true.
        return PrefsGlobal.getInstance().get(PREF_KEY_ENABLED, false) && Util.isBluetoothEnabled();
    }

    /**
     * Returns whether or not this feature is enabled by the server
     */
    public static boolean isFeatureEnabled() {
        // Requires the server flag, Gimbal enabled and BLE hardware, and API 18 or newer; any
        // failed check returns false.
        boolean featureEnabled = false;
        if (Settings.getBoolean("CONFIG_beacon_all_enable", false) && GimbalBeaconsService.isEnabled() &&
                Controller.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            String deviceNamesStr = Settings.getString("CONFIG_beacon_android_devices", null);
            String[] deviceNames = null;
            if (!TextUtils.isEmpty(deviceNamesStr)) {
                deviceNames = deviceNamesStr.split(",");
            }

            // Without a server value, releases 6.0 and 6.0.1 are denied by default.
            String osVersionStr = Settings.getString("CONFIG_beacon_android_denied_os_versions", "6.0,6.0.1");
            String[] osVersions = null;
            if (!TextUtils.isEmpty(osVersionStr)) {
                osVersions = osVersionStr.split(",");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (osVersions != null) {
                    for (String aOsVersion : osVersions) {
                        // Release strings must match exactly, so "6.0" does not deny "6.0.2".
                        if (Build.VERSION.RELEASE.equals(aOsVersion)) {
                            return featureEnabled;
                        }
                    }
                }

                if (deviceNames != null) {
                    for (String aDeviceName : deviceNames) {
                        // Prefix match: with a list of "SM-G9", a device model "SM-G930F" is
                        // enabled; with a list configured but no prefix matching, the method
                        // returns false.
                        if (Build.MODEL.startsWith(aDeviceName)) {
                            return true;
                        }
                    }
                } else {
                    // No device list means every model is allowed once the OS check passes.
                    featureEnabled = true;
                }
            }
        }

        return featureEnabled;
    }

    /**
     * Beacons missing from the device map and devices without actions are ignored silently.
     */
    private void checkVisitWhen(BeaconVisit visit, BeaconAction.ActionWhen visitType) {
        String uid = visit.getIdentifier();
        BeaconDevice beaconDevice = sMapBeaconDevices.get(uid);

        if (beaconDevice == null) {
            return;
        }

        List<BeaconAction> actionList = beaconDevice.getBeaconActions();

        if (actionList == null || actionList.size() <= 0) {
            return;
        }

        for (BeaconAction action : actionList) {
            // The in-range update and footfall run for every action before the trigger check, even
            // for actions that never fire.
            processInRangeAction(visitType, action, uid);

            if (visitType == BeaconAction.ActionWhen.ON_DWELL_TIME) {
                processFootfallTracking(visit, action);
            }

            String actionId = action.getActionId();
            // trigger only once, for the matching visit type, dwell time, schedule and trigger limit
            if (isFirstTimeAction(actionId) && action.getWhen() == visitType &&
                    (action.getWhen() != BeaconAction.ActionWhen.ON_DWELL_TIME ||
                            visit.getDwellTimeInMilli() >= action.getMinDwellTimeInMilli()) &&
                    action.isOnTime() && !isMaxAllowedTriggersReached()) {
                triggerBeaconAction(action, actionId, uid);
            }
        }

    }


    /**
     * Rejects a deeplink that contains the encoded token while the attendee is logged out or needs
     * badge activation, and a current-event deeplink whose object is not an Event.
     */
    private boolean isDeeplinkValid(String deeplink) {
        Nav nav = new Nav(URI.create(deeplink));
        return !(deeplink.contains("%7B%3Asxsocial_id%3A%7D") && (!AttendeeApi.getInstance().isLoggedIn() || AttendeeApi.getInstance().needsBadgeActivation(getApplicationContext())))
                && !(nav.isCurrentEvent() && !(nav.obj() instanceof Event));
    }

    /**
     * Only in-range actions that are on schedule are tracked; map keys depend on BeaconAction's
     * equals and hashCode.
     */
    private void processInRangeAction(BeaconAction.ActionWhen visitType, BeaconAction action, String uid) {
        boolean addToSet = action.isInRange();
        if (addToSet && action.isOnTime()) {
            switch (visitType) {
                case ON_DWELL_TIME:
                case ON_ARRIVAL:
                    // Arrival and dwell add the action once and post a change only on that first
                    // add, so repeated sightings send no repeated events.
                    if (sInRangeBeaconActions.get(action) == null) {
                        sInRangeBeaconActions.put(action, uid);
                        BusProvider.post(new OnInRangeBeaconActionsChanged());
                    }
                    break;

                case ON_DEPARTURE:
                    // Departure removes the action and posts a change whether or not it was
                    // present.
                    sInRangeBeaconActions.remove(action);
                    BusProvider.post(new OnInRangeBeaconActionsChanged());
                    break;
            }
        }
    }


    /**
     * Records footfall when the action tracks it, is on schedule, and either the interval has
     * passed or the signal is stronger than the last recorded one. For example, with a 60 s
     * interval, a record 30 s ago at RSSI -70 and a new RSSI of -65, the reading is recorded.
     */
    private void processFootfallTracking(BeaconVisit visit, BeaconAction beaconAction) {
        long currentMilliSec = System.currentTimeMillis();
        Integer rssi = visit.getRssi();
        boolean trackFootfall = beaconAction.isTrackingFootFall();
        if (trackFootfall && beaconAction.isOnTime() &&
                ((currentMilliSec - sLastFootfallTrackedTimestamp) > sFootfallIntervalSec * 1000 ||
                        rssi > sLastFootfallRssi)) {
            // Both baselines move together, so a weaker reading right afterwards must wait for the
            // full interval.
            sLastFootfallTrackedTimestamp = currentMilliSec;
            sLastFootfallRssi = rssi;

            Nav nav = new Nav(URI.create(beaconAction.getDeeplinkUrl()));
            Location location = nav.getLocation();
            // With no location in the deeplink, coordinates are recorded as 0.
            double x = location == null ? 0.0f : location.getLatitude();
            double y = location == null ? 0.0f : location.getLongitude();
            // The deeplink must carry a numeric level; Integer.parseInt throws for anything else.
            int level = Integer.parseInt(nav.getLevel());

            FootFallTracking footFallTracking = new FootFallTracking(x, y, level, rssi, visit.getIdentifier(), visit.getTimeInMilli());
            footFallTracking.save();
            BusProvider.post(new OnNewFootfallTracking(footFallTracking));
            Log.d(TAG, "footFallTracking saved: " + footFallTracking);
        }
    }

    private boolean isFirstTimeAction(String actionId) {
        return !sTriggeredActionIds.contains(actionId);
    }

    /**
     * Walks backwards from the newest trigger time. At the first time older than the period, the
     * newer entries number size - i - 1, and the limit is reached when that count is at least the
     * allowed count. Example: period 3600 s, count 2, times 5000 s, 1000 s and 10 s ago; at i=0
     * the count is 3-0-1=2, so the limit is reached.
     */
    private boolean isMaxAllowedTriggersReached() {
        if (sAllowedTriggersPeriodSec == 0 || sAllowedTriggersCount == 0) {
            // not valid values, then ignore checking
            return false;
        }

        Date currentDate = com.pritelor.core.util.DateUtil.currentDateTime();
        long allowedMilliSec = sAllowedTriggersPeriodSec * 1000;

        for (int i = sTriggerTimes.size() - 1; i >= 0; i--) {
            Date date = sTriggerTimes.get(i);
            if (currentDate.getTime() - date.getTime() > allowedMilliSec) {
                return sAllowedTriggersCount <= sTriggerTimes.size() - i - 1;
            }
        }

        // Every stored time is inside the period, so all of them count.
        return sAllowedTriggersCount <= sTriggerTimes.size();
    }

    private void triggerBeaconAction(BeaconAction action, String actionId, String uid) {
        Log.d(TAG, "BeaconAction Triggered " + action);

        boolean multiBeaconInSameMessage = false;
        // A combined message is chosen when this action is in range, more than one action is in
        // range, and at least one in-range action has not yet been triggered.
        if (action.isInRange() && sInRangeBeaconActions.size() > 1) {
            for (BeaconAction a : sInRangeBeaconActions.keySet()) {
                if (isFirstTimeAction(a.getActionId())) {
                    multiBeaconInSameMessage = true;
                }
            }
        }

        // get dataObject of the action's deeplink for session live info and
        // replacing the templates {:session_live_user_count:} and {:beacon_active_count:}
        DataObject dataObject = null;
        String deeplink = action.getDeeplinkUrl();
        if (!TextUtils.isEmpty(deeplink)) {
            Nav nav = new Nav(URI.create(deeplink));
            dataObject = nav.obj();
        }

        BeaconMessageParser messageParser = Product.getInstance().getBeaconMessageParser();
        if (multiBeaconInSameMessage) {
            for (BeaconAction a : sInRangeBeaconActions.keySet()) {
                // Every in-range action is recorded, including ones already triggered; each call
                // adds its own trigger timestamp against the limit.
                trackTriggeredActionId(a.getActionId(), sInRangeBeaconActions.get(a));
            }

            String message = action.getFallbackMessage();
            // replace {:beacon_active_count:} if exists
            if (!TextUtils.isEmpty(message) && message.contains(TEMPLATE_BEACON_ACTIVE_COUNT)) {
                Set<Long> venueIds = getInRangeVenues();
                // For example, in-range deeplinks to venues A, B and B give two venues and the
                // text "1"; with no venue deeplinks the value is -1.
                int refNumber = venueIds.size() - 1;
                message = message.replace(TEMPLATE_BEACON_ACTIVE_COUNT, Integer.toString(refNumber));
            }

            if (dataObject != null) {
                message = dataObject.formatObjectValues(Controller.getContext(), message, null, false);
            }
            // The parser builds from the action, so the final text is stored on it first.
            action.setMessage(message);
            messageParser.createMessage(action, uid);
        } else {
            // Only this action is recorded on the single-action path.
            trackTriggeredActionId(actionId, uid);

            String message = action.getMessage();

            // fill in the data object's values
            if (dataObject != null) {
                message = dataObject.formatObjectValues(Controller.getContext(), message, null, false);
            }

            // Smart messages skip the radar-count lookup. The lookup needs both the template in
            // the action's message (formatting empties unknown fields) and a data object to query.
            if (action.isSmartMessage()) {
                messageParser.createMessage(action, uid);
            } else if (action.getMessage() != null && action.getMessage().contains(TEMPLATE_RADAR_COUNT) && dataObject != null) {
                // Asynchronous: the message is created later in the SessionLiveApi callback, not
                // here.
                getSessionLiveUserCount(action, dataObject, uid);
            } else {
                messageParser.createMessage(action, uid);
            }
        }
    }


    /**
     * Collects distinct serials of Venue objects behind in-range deeplinks; other object types are
     * skipped.
     */
    public static Set<Long> getInRangeVenues() {
        Set<Long> venueIds = new HashSet<>(sInRangeBeaconActions.size());
        DataObject o;
        for (BeaconAction a : sInRangeBeaconActions.keySet()) {
            Nav nav = new Nav(URI.create(a.getDeeplinkUrl()));
            o = nav.obj();
            if (o instanceof Venue) {
                venueIds.add((long) o.serial());
            }
        }

        return venueIds;
    }

    /**
     * With no current attendee, the user part of the analytics label is empty.
     */
    private void trackTriggeredActionId(String actionId, String sightingId) {
        Attendee currentAttendee = AttendeeApi.getInstance().getCurrentAttendee();
        String attendeeSerial = "";

        if (currentAttendee != null && TextUtils.isEmpty(attendeeSerial)) {
            attendeeSerial = currentAttendee.serial() + "";
        }

        Analytics.getInstance().trackEvent("Beacons", "Triggered",
                String.format("ID: %s Act: %s Usr: %s", sightingId, actionId, attendeeSerial));
        // Tags are built from the action id and sighting id joined by a comma.
        Umbel.getInstance(getApplicationContext()).tag(new String[]{"iBeacon", String.format("%s,%s", actionId, sightingId)});
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("action_id", actionId); // Game's action ID (NOT sightingId)
        GameApi.getInstance().triggerAction(GameActionType.BEACON_TRIGGERED, vars);

        // The timestamp is saved before the id, and each call appends one timestamp even when the
        // id was already stored.
        saveTriggerTime(com.pritelor.core.util.DateUtil.currentDateTime());
        saveTriggeredActionId(actionId);
    }

    /**
     * Success and failure both end in replaceUserCountInMessage; failure passes 0, which selects
     * the fallback text.
     */
    private void getSessionLiveUserCount(final BeaconAction action, final DataObject dataObject, final String uid) {
        SessionLiveApi.getInstance().getSessionLiveInfo(dataObject, new SessionLiveApi.OnSessionLiveInfoListener() {

            @Override
            public void onSessionLiveInfo(int radarCount, int pollCount, int contentCount) {
                replaceUserCountInMessage(radarCount, action, dataObject, uid);
            }

            @Override
            public void onFailed() {
                replaceUserCountInMessage(0, action, dataObject, uid);
            }
        });
    }


    /**
     * A positive count replaces the token in the action's raw message, so
     * "{:session_live_user_count:} here" with 12 gives "12 here"; zero or below uses the server
     * fallback string formatted with the data object.
     */
    private void replaceUserCountInMessage(int count, final BeaconAction action, final DataObject obj, final String uid) {
        String message;
        if (count > 0) {
            message = action.getMessage().replace(TEMPLATE_RADAR_COUNT, Integer.toString(count));
        } else {
            message = Settings.getString("SEMANTICS_beacon_session_live_user_count_fallback_message", R.string.beacon_session_live_user_count_fallback_message);
            message = obj.formatObjectValues(getApplicationContext(), message, null, false);
        }

        action.setMessage(message);
        Product.getInstance().getBeaconMessageParser().createMessage(action, uid);
    }

    private void showSystemNotification(Nav nav) {
        Context appContext = Controller.getInstance().getApplicationContext();

        // get the icon
        int resourceId = 0;
        if (nav.getAlertPicture() != null) {
            // A lookup result of zero or below falls through to the default beacon icon.
            resourceId = Reflect.getResourceId("drawable", nav.getAlertPicture());
        }

        // fall back to the default beacon icon
        if (resourceId <= 0) {
            resourceId = R.drawable.ic_beacon_notif;
        }

        String title = appContext.getString(R.string.app_name);
        String message = nav.getAlertMessage();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);

        // Get an unique but always the same Pending Intent Request Code
        // this is just the current Uri
        int requestId = nav.urlString(false).hashCode();

        String beaconMajor = nav.getBeaconMajor();
        String actionId = nav.getBeaconActionId();

        PendingIntent pendingIntent = null;
        Nav alertNav = nav.getAlertNav();
        if (alertNav != null) {
            // Beacon major and action id are copied onto each target nav so the tap is attributed
            // to this beacon action.
            alertNav.setBeaconMajor(beaconMajor);
            alertNav.setBeaconActionId(actionId);
            pendingIntent = alertNav.toPendingIntent(requestId);
        }

        // Build the notification itself
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(resourceId)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setStyle(bigTextStyle);

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // Build the Action Buttons
        if (!TextUtils.isEmpty(nav.getAlertOk())) {
            PendingIntent buttonIntent;

            // If alert_ok_url is set - that can be an exception to the case in a button
            if (!TextUtils.isEmpty(nav.getAlertOkUrl())) {
                Nav okBtnNav = new Nav(URI.create(nav.getAlertOkUrl()));
                okBtnNav.setBeaconMajor(beaconMajor);
                okBtnNav.setBeaconActionId(actionId);
                buttonIntent = okBtnNav.toPendingIntent(requestId);
            } else {
                buttonIntent = nav.toPendingIntent(requestId);
            }

            NotificationCompat.Action action = new NotificationCompat.Action(0, nav.getAlertOk(), buttonIntent);
            builder.addAction(action);
        }

        if (!TextUtils.isEmpty(nav.getAlertCancel())) {
            PendingIntent buttonIntent;

            // If alert_cancel_url is not null - it's an exception
            if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                Nav cancelBtnNav = new Nav(URI.create(nav.getAlertCancelUrl()));
                cancelBtnNav.setBeaconMajor(beaconMajor);
                cancelBtnNav.setBeaconActionId(actionId);
                buttonIntent = cancelBtnNav.toPendingIntent(requestId);
            } else {
                buttonIntent = nav.toPendingIntent(requestId);
            }

            NotificationCompat.Action action = new NotificationCompat.Action(0, nav.getAlertCancel(), buttonIntent);
            builder.addAction(action);
        }

        // Display the notification
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager replaces any shown notification that has the same id.
        notificationManager.notify(requestId, builder.build());

        Analytics.getInstance().trackEvent("Beacons", "Message Shown", String.format("ID:%s Act:%s Loc:%s", beaconMajor, actionId, "Background"));
    }


    /**
     * Posted by providers or fakeBeaconArrival and handled by onArrival with the arrival visit
     * type.
     */
    public static class OnArrival {
        public BeaconVisit visit;

        public OnArrival(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    /**
     * Carries a dwell sighting; handled by onReceivedSighting, which also drives footfall
     * tracking.
     */
    public static class OnReceivedSighting {
        public BeaconVisit visit;

        public OnReceivedSighting(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    /**
     * Handled by onDeparture, which removes in-range actions and can fire departure actions.
     */
    public static class OnDeparture {
        public BeaconVisit visit;

        public OnDeparture(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    /**
     * Posted after each saved action id.
     */
    public static class OnNewActionTriggered {
    }

    /**
     * Posted after each saved trigger timestamp.
     */
    public static class OnNewTriggerTime {

    }

    /**
     * Posting this clears the in-memory and stored triggered ids.
     */
    public static class OnDebugClearTriggeredActionIds {

    }

    /**
     * Posting this clears the in-memory and stored trigger times.
     */
    public static class OnDebugClearTriggerTimes {

    }

    /**
     * Posted whenever processInRangeAction adds or removes an action.
     */
    public static class OnInRangeBeaconActionsChanged {
    }

    /**
     * Carries the footfall record that was already saved.
     */
    public static class OnNewFootfallTracking {
        public FootFallTracking footFallTracking;

        public OnNewFootfallTracking(FootFallTracking footFallTracking) {
            this.footFallTracking = footFallTracking;
        }
    }
}
