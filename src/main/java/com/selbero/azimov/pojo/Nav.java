package com.selbero.azimov.pojo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pritelor.core.fragment.sample.LceSampleFragment;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.PhotoFrameV1Xomo;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.TellAFriendDialogFragment;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.fragments.FrameYourPhoto_Fragment;
import com.selbero.azimov.fragments.FriendSchedule_F;
import com.selbero.azimov.fragments.FriendsList_Fragment;
import com.selbero.azimov.fragments.GeneralAppFeedback_F;
import com.selbero.azimov.fragments.GalleryPreview_Activity_Fragment;
import com.selbero.azimov.fragments.GalleryUpload_Activity_Fragment;
import com.selbero.azimov.fragments.Interstitial_F;
import com.selbero.azimov.fragments.IntroPager_F;
import com.selbero.azimov.fragments.InviteFriends_Fragment;
import com.selbero.azimov.fragments.LeadList_Fragment;
import com.selbero.azimov.fragments.MyAgenda_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.fragments.SharePostCard_Fragment;
import com.selbero.azimov.fragments.YoutubeVideoList_F;
import com.selbero.azimov.fragments.AddTags_Fragment;
import com.selbero.azimov.fragments.BadgeScanner_Fragment;
import com.selbero.azimov.fragments.LoginPlaceholder_F;
import com.selbero.azimov.fragments.Matches_F;
import com.selbero.azimov.fragments.MyProfile_F;
import com.selbero.azimov.fragments.AroundMe_Fragment;
import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.EventsWithPollList_Fragment;
import com.selbero.azimov.fragments.Schedule_F;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.game.GameRules_F;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.instagram.view.InstagramPreview_Activity_Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A place in the app: a screen path such as "/settings" with its parameters ("serial", "type",
 * "title", ...), read from a path, a deep link or a screen's "navigation" argument. With a
 * scheme, the host is the first part of the path ("app://event?serial=3" is "/event"). The
 * routing table below gives the screen of each path (fragment()).
 */
public class Nav {

    /** Makes the screen of a nav: one row of the routing table. */
    public interface Route {
        Fragment create(Nav nav);
    }

    /** The routing table: a screen path and what makes its screen. Each screen adds its row. */
    private static final Map<String, Route> sRoutes = new HashMap<>();

    static {
        route("/", DualPanelActivity.Home_F.class);
        route("/lce_sample", LceSampleFragment.class);
        route("/details", DetailsView_Fragment.class);
        route("/agenda_item", DetailsView_Fragment.class);
        route("/lead", DetailsView_Fragment.class);
        route("/leads", LeadList_Fragment.class);
        route("/friends", FriendsList_Fragment.class);
        route("/invite_friends", InviteFriends_Fragment.class);
        route("/friend", FriendSchedule_F.class);
        route("/tell_a_friend", TellAFriendDialogFragment.class);
        route("/favorites", MyAgenda_F.class);
        route("/events", EventList_Activity_Fragment.class);
        route("/schedule", Schedule_F.class);
        route("/attendees", AttendeeList_F.class);
        route("/feedback_list", new Route() {
            @Override
            public Fragment create(Nav nav) {
                return Product.getInstance().getFeedbackList();
            }
        });
        route("/my_profile", MyProfile_F.class);
        route(AttendeeApi.BADGE_SCANNER_PATH, BadgeScanner_Fragment.class);
        route("/login_placeholder", LoginPlaceholder_F.class);
        route("/barcode", new Route() {
            @Override
            public Fragment create(Nav nav) {
                return Product.getInstance().getBarcodeViewerFragment(nav);
            }
        });
        route("/settings", Settings_Fragment.class);
        route("/intro", IntroPager_F.class);
        route("/interstitial", Interstitial_F.class);
        // photos and media
        route("/gallery_upload", GalleryUpload_Activity_Fragment.class);
        route("/photo_frame_creator", PhotoFrameV1Xomo.class);
        route("/frame_your_photo", FrameYourPhoto_Fragment.class);
        route("/shared_post_card", SharePostCard_Fragment.class);
        route("/instagram_preview", InstagramPreview_Activity_Fragment.class);
        route("/instagram", GalleryPreview_Activity_Fragment.class);
        route("/live_polls", EventsWithPollList_Fragment.class);
        // matchmaking and editing my tags
        route("/matches", Matches_F.class);
        route("/tags_selection", AddTags_Fragment.class);
        route("/youtube_videos", new Route() {
            @Override
            public Fragment create(Nav nav) {
                // the list loads the feed at this argument; with no feed set it loads nothing
                Bundle args = new Bundle();
                args.putString("com.selbero.azimov.constants.Constants.KEY_URL", Settings.getString("AUTH_youtube_feed_url"));
                Fragment list = new YoutubeVideoList_F();
                list.setArguments(args);
                return list;
            }
        });
        // the app's own feedback form, its set the nav's feedback_set_id
        route("/app_feedback", new Route() {
            @Override
            public Fragment create(Nav nav) {
                Bundle args = new Bundle();
                args.putInt("feedback_set_id", nav.getQueryInt("feedback_set_id"));
                Fragment form = new GeneralAppFeedback_F();
                form.setArguments(args);
                return form;
            }
        });
        route("/game", Game_Fragment.class);
        route("/game_rules", GameRules_F.class);
        route("/leaderboard", GameLeaderBoard_F.class);
        route("/around_me", AroundMe_Fragment.class);
    }

    /** Adds (or replaces) the route of a path. */
    public static void route(String path, Route route) {
        sRoutes.put(normalizePath(path), route);
    }

    /** Adds (or replaces) the route of a path to a screen class made through its empty constructor. */
    public static void route(String path, final Class<? extends Fragment> screen) {
        route(path, new Route() {
            @Override
            public Fragment create(Nav nav) {
                try {
                    return screen.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot make " + screen.getName(), e);
                }
            }
        });
    }

    private static final String TAG = "Nav";

    public static final String PARAM_SERIAL = "serial";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_PREFS = "prefs";
    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_BARCODE_FORMAT = "format";

    /** Barcode side in pixels when the nav gives none. */
    public static final int DEFAULT_BARCODE_SIZE = 300;
    public static final String DEFAULT_BARCODE_FORMAT = "QR_CODE";

    private String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    private DataObject mObj;
    private boolean mObjLoaded;

    /** The nav of an object's page: its nav path with its type and serial. */
    public Nav(DataObject obj) {
        this(obj.getNavPath());
        setType(obj.getTypeShort()).setSerial(String.valueOf(obj.serial()));
    }

    public Nav(String path) {
        this(Uri.parse(path == null ? "" : path));
    }

    public Nav(URI uri) {
        this(Uri.parse(uri.toString()));
    }

    public Nav(Uri uri) {
        String path;
        if (uri.isHierarchical()) {
            path = uri.getPath();
            if (uri.getScheme() != null && !TextUtils.isEmpty(uri.getAuthority())) {
                path = "/" + uri.getAuthority() + (path == null ? "" : path);
            }
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                mParams.put(name, value == null ? "" : value);
            }
        } else {
            path = "";
        }
        mPath = normalizePath(path);
    }

    private static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * A new screen for this nav, with the nav's Uri in its "navigation" argument; null when the
     * routing table has no screen for the path.
     */
    public Fragment fragment() {
        Route route = sRoutes.get(mPath);
        Fragment fragment = (route == null) ? null : route.create(this);
        if (fragment == null) {
            Log.w(TAG, "No screen for " + this);
            return null;
        }
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        NavUtil.insertNavToBundle(this, fragment.getArguments());
        return fragment;
    }

    /** The screen path, without parameters; "/" for the home. */
    public String getPath() {
        return mPath;
    }

    /** The nav as a Uri: the path and its parameters. */
    public Uri toUri() {
        Uri.Builder builder = new Uri.Builder().path(mPath);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /** The value of a parameter, "" when the nav has none. */
    public String getQueryString(String key) {
        String value = mParams.get(key);
        return value == null ? "" : value;
    }

    public String getTitleFromQueryString() {
        return getQueryString(PARAM_TITLE);
    }

    /**
     * How many of these parameters the nav carries with the same values, or -1 when one of them
     * is missing or different.
     */
    public int getNumOfMatches(JSONObject uniqueParams) {
        int matches = 0;
        Iterator<String> keys = uniqueParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = mParams.get(key);
            if (value == null || !value.equals(uniqueParams.optString(key))) {
                return -1;
            }
            matches++;
        }
        return matches;
    }

    /** The title of the nav's screen (the screen table), else its "title" parameter. */
    public String getTitle() {
        String title = ScreenHelper.getInstance().getTitleFromPath(this);
        if (TextUtils.isEmpty(title)) {
            title = getTitleFromQueryString();
        }
        return title;
    }

    public Nav setSerial(String serial) {
        setParam(PARAM_SERIAL, serial);
        return this;
    }

    public Nav setType(String type) {
        setParam(PARAM_TYPE, type);
        return this;
    }

    private void setParam(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        mObjLoaded = false;
        mObj = null;
    }

    /**
     * The content object the nav points at (its "type" and "serial" parameters), or null when it
     * names none or the object is not in the database.
     */
    public DataObject obj() {
        if (!mObjLoaded) {
            mObjLoaded = true;
            String type = getQueryString(PARAM_TYPE);
            String serial = getQueryString(PARAM_SERIAL);
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(serial)) {
                try {
                    mObj = DataObjectUtil.getObject(type, Long.parseLong(serial));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Not a serial: " + serial);
                }
            }
        }
        return mObj;
    }

    /** The preferences the nav carries (its "prefs" parameter, a JSON object), or null. */
    public JSONObject getPrefs() {
        String prefs = mParams.get(PARAM_PREFS);
        if (TextUtils.isEmpty(prefs)) {
            return null;
        }
        try {
            return new JSONObject(prefs);
        } catch (JSONException e) {
            Log.w(TAG, "Prefs are not a JSON object: " + prefs);
            return null;
        }
    }

    public void setPrefs(JSONObject prefs) {
        setParam(PARAM_PREFS, prefs == null ? null : prefs.toString());
    }

    /** Barcode width in pixels. */
    public int getWidth() {
        return getIntParam(PARAM_WIDTH, DEFAULT_BARCODE_SIZE);
    }

    /** Barcode height in pixels. */
    public int getHeight() {
        return getIntParam(PARAM_HEIGHT, DEFAULT_BARCODE_SIZE);
    }

    /** Name of the barcode format, such as "QR_CODE" or "code_128". */
    public String getBarcodeFormatString() {
        String format = getQueryString(PARAM_BARCODE_FORMAT);
        return TextUtils.isEmpty(format) ? DEFAULT_BARCODE_FORMAT : format;
    }

    private int getIntParam(String key, int def) {
        String value = mParams.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, key + " is not a number: " + value);
            }
        }
        return def;
    }

    // ---- details pages: the tab, the editing flag, the serial

    public static final String PARAM_TAB = "tab";
    public static final String PARAM_EDITING = "editing";

    /** The serial of the tab to show first, "" when none. */
    public String getTab() {
        return getQueryString(PARAM_TAB);
    }

    public Nav setTab(String tab) {
        setParam(PARAM_TAB, tab);
        return this;
    }

    /** True when the page edits its object ("editing" is 1 or true). */
    public boolean isEditing() {
        String editing = getQueryString(PARAM_EDITING);
        return "1".equals(editing) || "true".equalsIgnoreCase(editing);
    }

    /** The "serial" parameter as a number, -1 when it is none. */
    public int getIntSerial() {
        return getIntParam(PARAM_SERIAL, -1);
    }

    @Override
    public String toString() {
        return toUri().toString();
    }

    /** The analytics name of the nav's screen (the screen table). */
    public String getAnalytics() {
        return ScreenHelper.getInstance().getAnalyticsFromPath(this);
    }

    // --- photos and media

    public static final String PARAM_TARGET_URL = "target_url";
    public static final String PARAM_GALLERY_THUMBNAILS = "gallery_thumbnails";
    public static final String PARAM_SELECTED_TAB = "selected_tab";

    /** A number parameter, 0 when absent or not a number. */
    public int getQueryInt(String key) {
        return getIntParam(key, 0);
    }

    /** A flag parameter: "true" or "1". */
    public boolean getQueryBoolean(String key) {
        String value = getQueryString(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The address the screen works on (a file path or URL), "" without one. */
    public String getTargetUrl() {
        return getQueryString(PARAM_TARGET_URL);
    }

    public Nav setTargetUrl(String targetUrl) {
        setParam(PARAM_TARGET_URL, targetUrl);
        return this;
    }

    /** A gallery shows its thumbnails under the picture. */
    public Nav setGalleryThumbnails(boolean show) {
        setParam(PARAM_GALLERY_THUMBNAILS, String.valueOf(show));
        return this;
    }

    /** The page (picture, tab) the screen opens at. */
    public Nav setSelectedTab(int position) {
        setParam(PARAM_SELECTED_TAB, String.valueOf(position));
        return this;
    }

    // ---- share my schedule

    /** The "serial" parameter, "" when the nav has none. */
    public String getSerial() {
        return getQueryString(PARAM_SERIAL);
    }

    // ---- the parameters of the lists

    /** The category serial, "" for none. */
    public String getCategory() {
        return getQueryString("category");
    }

    /** The top filter serial, -1 for none. */
    public int getTopFilter() {
        return getIntParam("topFilter", -1);
    }

    /** Whether the list takes in the category's sub-categories ("1" or "true"). */
    public boolean getAllLeaves() {
        String value = getQueryString("allLeaves");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The time section, "now" or "next", "" for all. */
    public String getSection() {
        return getQueryString("section");
    }

    /** The event level, "bottom" for the events without sub-events, "" for the top level. */
    public String getLevel() {
        return getQueryString("level");
    }

    /** The nav of a screen path. */
    public static Nav byPath(String path) {
        return new Nav(path);
    }

    // --- matchmaking

    /** The detail display types of the "types" parameter (comma separated); empty for all. */
    public List<String> getDetailDisplayTypes() {
        List<String> types = new ArrayList<>();
        for (String type : TextUtils.split(getQueryString("types"), ",")) {
            if (!TextUtils.isEmpty(type.trim())) {
                types.add(type.trim());
            }
        }
        return types;
    }

    // ---- beacons and their alerts

    /** True when the link names the current event ("current_event" is 1 or true). */
    public boolean isCurrentEvent() {
        return getQueryBoolean("current_event");
    }

    /** The place the link gives ("lat" and "lon"), or null without both. */
    public Location getLocation() {
        String lat = getQueryString("lat");
        String lon = getQueryString("lon");
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return null;
        }
        Location location = new Location("nav");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lon));
        return location;
    }

    /** The alert of the link: its message, picture (a drawable name), buttons and their links. */
    public String getAlertMessage() {
        return getQueryString("alert_message");
    }

    public Nav setAlertMessage(String message) {
        setParam("alert_message", message);
        return this;
    }

    public String getAlertPicture() {
        return mParams.get("alert_picture");
    }

    public String getAlertOk() {
        return getQueryString("alert_ok");
    }

    public String getAlertOkUrl() {
        return mParams.get("alert_ok_url");
    }

    public String getAlertCancel() {
        return getQueryString("alert_cancel");
    }

    public String getAlertCancelUrl() {
        return mParams.get("alert_cancel_url");
    }

    /** The screen that a tap on the alert opens ("alert_nav"), or null. */
    public Nav getAlertNav() {
        String url = mParams.get("alert_nav");
        return TextUtils.isEmpty(url) ? null : new Nav(url);
    }

    /** Whether the alert may show as a notification when no screen shows it ("alert_background"). */
    public boolean isAlertBackgroundEnabled() {
        return getQueryBoolean("alert_background");
    }

    public String getBeaconMajor() {
        return mParams.get("beacon_major");
    }

    public Nav setBeaconMajor(String major) {
        setParam("beacon_major", major);
        return this;
    }

    public String getBeaconActionId() {
        return mParams.get("beacon_action_id");
    }

    public Nav setBeaconActionId(String actionId) {
        setParam("beacon_action_id", actionId);
        return this;
    }

    /** The link as text; without the alert's parameters unless asked for. */
    public String urlString(boolean withAlert) {
        Uri.Builder builder = new Uri.Builder().path(mPath);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (withAlert || !param.getKey().startsWith("alert_")) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /** An intent that opens this nav in the app's host. */
    public PendingIntent toPendingIntent(int requestCode) {
        Context context = Controller.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, toUri(), context, DualPanelActivity.class);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
