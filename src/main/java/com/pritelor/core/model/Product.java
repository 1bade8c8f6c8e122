package com.pritelor.core.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.source.EmptyShareScheduleSource;
import com.pritelor.core.source.FacebookShareScheduleSource;
import com.pritelor.core.source.LinkedInShareScheduleSource;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.beacons.GimbalProxyBeaconService;
import com.selbero.azimov.dialogs.BarcodeViewerDialogFragment;
import com.selbero.azimov.factories.AccessRestrictionValidatorFactory;
import com.selbero.azimov.factories.CustomMenuItemFactory;
import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.factories.FavoriteIconFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.factories.MeetingSectionFactory;
import com.selbero.azimov.factories.MenuItemFactory;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.interfaces.IBeaconService;
import com.selbero.azimov.interfaces.IExternalOptInApi;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.interfaces.ILegacyNavSupportMapper;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.pojo.BeaconMessageParser;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncRegisterForSessions;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.voting.VotingConfiguration;
import com.selbero.azimov.voting.VotingFavoriteFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Gives devs one place to implement product specific differences.
 *
 * A custom product is supplied by a class named "ProductCustom" in the application package.
 *
 * Note that each feature flag product method ie: isTestSingle, has a default value.
 */
public class Product {
    private static final String TAG = "eb.Product";

    /**
     * The context given to initialize, kept for as long as this instance is the shared product.
     */
    protected final Context mContext;

    // controller data
    private static Product sInstance = null;

    /**
     * Creates the custom product if one is defined, otherwise the default product.
     */
    public static void initialize (Context context){
        // The custom product must be a class named ProductCustom directly in the package returned
        // by getPackageName(). For example, package "a.b" is looked up as "a.b.ProductCustom".
        String className = context.getPackageName() + ".ProductCustom";
        // set custom data
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            Log.e(TAG, "Class.forName: " + className, e);
        }
        if (cls != null) {
            try {
                // The subclass must declare a constructor taking exactly one Context.
                // setAccessible lets that constructor be protected or private, like the one on
                // Product.
                Constructor<?> c = cls.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                // Any failure here is only logged and leaves sInstance as it was. The default
                // product below is created only if no instance exists yet.
                sInstance = (Product) c.newInstance(context);
            } catch (Exception e) {
                Log.e(TAG, "runConstructor", e);
            }
        } else {
            Log.w(TAG, "No custom product defined: " + className);
        }

        // This fallback means getInstance() is non-null once initialize has returned.
        if (sInstance == null) {
            sInstance = new Product(context);
        }

        // initNav runs after sInstance is assigned, so an override can already reach the product
        // through getInstance().
        sInstance.initNav();
    }

    protected Product(Context context) {
        mContext = context;
    }

    /**
     * Returns null until initialize has been called.
     */
    public static Product getInstance(){
        return sInstance;
    }

    /**
     * Same instance as getInstance()
     */
    public static Product sharedInstance(){
        return getInstance();
    }

    // method stubs
    public boolean isCalgaryStampede(){
        // Product flags default to false; a product subclass overrides the one that applies to it.
        return false;
    }

    public boolean isCisco(){
        return false;
    }

    public boolean isCRF(){
        return false;
    }

    public boolean isGartner(){
        return false;
    }

    public boolean isMicrosoft(){
        return false;
    }

    public boolean isOreilly(){
        return false;
    }

    public boolean isTestSingle() {
        return false;
    }

    public boolean isVotingEnabled() {
        return false;
    }

    /**
     * Whether login is done per PID.
     *
     * @return default false
     */
    public boolean loginIsPerPid() {
        return false;
    }

    /**
     * @return default false
     */
    public boolean isNewModel() {
        return false;
    }

    /**
     * password key for SQLcrypt
     */
    @Nullable
    public String getDbEncryptionSecret() {
        return null;
    }

    /**
     * password key used for urls
     */
    @Nullable
    public String getUrlEncryptionSecret() {
        return "YOUR_URL_ENCRYPTION_SECRET";
    }

    /**
     * password for uploaded images
     */
    @Nullable
    public String getImageUploadEncryptionSecret() {
        return "YOUR_IMAGE_UPLOAD_ENCRYPTION_SECRET";
    }

    /**
     * password to sign tokens passed to other native apps
     */
    @Nullable
    public String getSsoTokenEncryptionSecret() {
        return null;
    }

    /**
     * If the data should be encrypted per product
     */
    public boolean encryptsLocalStore() {
        return false;
    }

    ////////////
    // NAV
    ////////////

    @CallSuper
    public void initNav() {

    }

    /**
     * @param nav
     * @return true if the event has been handled, false otherwise
     */
    public boolean handleNav(@NonNull Nav nav) {
        return false;
    }

    //////////////
    // APP SPECIFIC DELEGATES
    //////////////

    /**
     * @return instance of push service provider
     */
    public PushServiceAdapter getPushService() {
        return new UrbanAirship();
    }

    /**
     * @return beacon message parser instance
     */
    public BeaconMessageParser getBeaconMessageParser() {
        return new BeaconMessageParser();
    }

    /**
     * @return custom life-cycle observers for the given activity
     */
    public Collection<LifeCycleObserver> getCustomActivityControllers(Activity activity) {
        // Returns a new empty list by default, never null.
        return new ArrayList<>();
    }

    /**
     * @return beacon service instance
     */
    public IBeaconService getBeaconService() {
        return new GimbalProxyBeaconService();
    }

    /**
     * @return attendee data provider
     */
    @NonNull
    public AttendeeApi getAttendeeApi() {
        // If the custom class of the attendee sync api is provided
        // and the class can be instantiated successfully
        // then return corresponding api object instance
        String className = Settings.getString("CONFIG_class_attendee_sync_api", "");
        // A missing or empty setting uses the default. Every failure path also ends in the
        // default, so the result is never null.
        if (!TextUtils.isEmpty(className)) {
            Class cls = Util.getClassFromString(className);
            if (cls != null) {
                try {
                    // newInstance needs an accessible no-argument constructor. A class that is not
                    // an AttendeeApi fails the cast, which is caught here as well.
                    return (AttendeeApi) cls.newInstance();
                } catch (Exception e) {
                    Log.w(TAG, "Unable to instantiate AttendeeApi class " + className, e);
                }
            } else {
                Log.w(TAG, "Could not find AttendeeApi class " + className);
            }
        } else {
            Log.i(TAG, "Custom attendee class not specified");
        }
        return new AttendeeApiWithUsernamePassword();
    }

    /**
     * @return share schedule source based on settings
     */
    @NonNull
    public IShareScheduleSource getShareScheduleSource(){
        IShareScheduleSource shareScheduleSource = new EmptyShareScheduleSource();
        // Sharing is enabled unless the setting turns it off. When it is off, the empty source is
        // returned.
        if (Settings.getBoolean("CONFIG_enable_share_my_schedule", true)) {
            String network = Settings.getString("CONFIG_share_my_schedule_social_network", SocialNetwork.NONE.name());
            SocialNetwork socialSource;
            try {
                // Matching ignores case, so "linkedin" selects LINKEDIN. Locale.US keeps
                // upper-casing independent of the device locale. Unknown names become NONE and
                // give the empty source.
                socialSource = SocialNetwork.valueOf(network.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                socialSource = SocialNetwork.NONE;
            }

            switch (socialSource) {
                case FACEBOOK:
                    shareScheduleSource = new FacebookShareScheduleSource();
                    break;
                case LINKEDIN:
                    shareScheduleSource = new LinkedInShareScheduleSource();
                    break;
                default:
                    shareScheduleSource = new EmptyShareScheduleSource();
            }
        }
        return shareScheduleSource;
    }

    public void postInit() {

    }

    ///////////
    // Views
    ///////////

    /**
     * default section factory for ui
     */
    public DetailsSectionFactory getDetailsSectionFactory(DataObject dataObject, DetailsView view) {
        // Objects of type "meeting" get the meeting section factory, and all other types get the
        // generic one.
        return dataObject.isType("meeting") ? new MeetingSectionFactory(dataObject, view) : new DetailsSectionFactory(dataObject, view);
    }

    /**
     * Allows subclasses to supply custom event adapter instances.
     * <p/>
     * For a custom implementation, an "ebook config" should be added:
     *      CONFIG_event_adapter_class
     * Otherwise, the standard EventAdapter will be used.
     *
     * @param activity   the activity that will be using the event adapter
     * @param c          the Cursor for the event
     * @param listener   the click listener that should be associated with the
     *                   adapter; can be null
     * @param GAPageUri  the page URI string for the screen
     * @return           an instance of EventAdapter or a subclass of
     *                   EventAdapter
     */
    public EventAdapter getEventAdapter(FragmentActivity activity,
                                        Cursor c,
                                        View.OnClickListener listener,
                                        String GAPageUri) {
        try {
            String className = Settings.getString("CONFIG_event_adapter_class", null);
            if (!TextUtils.isEmpty(className)) {
                Class<?> cls = Util.getClassFromString(className);
                if (cls != null) {
                    // getConstructor finds only a public constructor with exactly these four
                    // parameter types. Any failure, including a class that is not an EventAdapter,
                    // is logged and the standard adapter is returned.
                    Constructor<?> constructor = cls.getConstructor(FragmentActivity.class, Cursor.class, View.OnClickListener.class, String.class);
                    return (EventAdapter) constructor.newInstance(activity, c, listener, GAPageUri);
                }
            }
        } catch (Exception e) {
            Log.e(this, Log.currentMethodName(), e);
        }

        return new EventAdapter(activity, c, listener, GAPageUri);
    }

    /**
     * Allows subclasses to supply custom event detail adapter instances.
     *
     * For a custom implementation, an "ebook config" should be added:
     *      CONFIG_event_detail_adapter_class
     * Otherwise, the standard EventDetailEventAdapter will be used.
     *
     * @param activity the activity that will be using the event detail adapter
     * @param listener               the click listener that should be associated with the
     *                               adapter; can be null
     * @return an instance of EventAdapter or a subclass of
     *                               EventAdapter
     */
    public EventAdapter getEventDetailAdapter(FragmentActivity activity,
                                              View.OnClickListener listener) {
        try {
            String className = Settings.getString("CONFIG_event_detail_adapter_class", null);
            if (!TextUtils.isEmpty(className)) {
                Class<?> cls = Util.getClassFromString(className);
                if (cls != null) {
                    // The configured class needs a public (FragmentActivity, View.OnClickListener)
                    // constructor. Any failure falls back to EventDetailEventAdapter.
                    Constructor<?> constructor = cls.getConstructor(FragmentActivity.class, View.OnClickListener.class);
                    return (EventAdapter) constructor.newInstance(activity, listener);
                }
            }
        } catch (Exception e) {
            Log.e(this, Log.currentMethodName(), e);
        }

        return new EventDetailEventAdapter(activity, listener);
    }

    /**
     * Allows subclasses to provide their own favorite icon factory instances.
     *
     * @return an instance of IFavoriteIconFactory
     */
    public IFavoriteIconFactory getFavoriteIconFactory() {
        return new FavoriteIconFactory();
    }

    public AccessRestrictionValidator getAccessRestrictionValidator() {
        return AccessRestrictionValidatorFactory.getValidator();
    }

    /**
     * Allows subclasses to provide a custom class for rewriting urls.
     * Specify a class with the setting CONFIG_class_url_auth_replacer.
     *
     * @return a UrlAuthReplacer (or subclass) instance that will be used to
     * append authentication information to urls, or null if the configured
     * class could not be instantiated
     */
    public UrlAuthReplacer getUrlAuthReplacer() {
        UrlAuthReplacer replacer = null;

        // If the custom class is provided, instantiate it via reflection
        String className = Settings.getString("CONFIG_class_url_auth_replacer");
        // An empty setting gives the default replacer. A configured class that cannot be found or
        // created gives null, so callers must handle null in that case.
        if (TextUtils.isEmpty(className)) {
            replacer = new UrlAuthReplacer();
        } else {
            try {
                // If the configured class can't be instantiated, null is returned
                Class cls = Util.getClassFromString(className);
                if (cls != null) {
                    replacer = (UrlAuthReplacer) cls.newInstance();
                }
            } catch (Exception e) {
                Log.e(TAG, "getUrlAuthReplacer", e);
            }
        }

        return replacer;
    }

    /**
     * Allows subclasses to provide the status of a registered session.
     * Specify a class with the setting CONFIG_registration_class; its static method
     * getRegistrationStatusReflect(Context, Event) is called via reflection.
     *
     * @param context The context used to make the request
     * @param session The session with which to associate the status
     * @return The RegistrationStatus returned by the reflected method; null if no
     * class is configured or the call fails
     */
    @Nullable public RegistrationSession.RegistrationStatus getRegistrationSessionStatus(Context context, Event session) {
        RegistrationSession.RegistrationStatus status = null;
        String className = Settings.getString("CONFIG_registration_class");
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> cls = Util.getClassFromString(className);
                if (cls != null) {
                    // The method must be declared on the configured class itself, not inherited.
                    // invoke with a null target only works for a static method.
                    Method method = cls.getDeclaredMethod("getRegistrationStatusReflect", Context.class, Event.class);
                    // Any exception from lookup, invocation or the cast is logged, and null is
                    // returned.
                    status = (RegistrationSession.RegistrationStatus) method.invoke(null, context, session);
                }
            } catch (Exception e) {
                Log.e(this, Log.currentMethodName() + ": " + className, e);
            }
        }
        return status;
    }

    /**
     * Allows subclasses to provide a custom favorite sync api instance.
     * Specify a class with the setting CONFIG_class_favorite_sync_api.
     * <p/>
     * For a custom implementation, the subclass needs a public no-argument constructor.
     *
     * @return a helper object that sync object favorites
     */
    @NonNull
    public FavoriteSyncApi getFavoriteSyncApi() {
        FavoriteSyncApi favoriteSyncApi = null;

        String className = Settings.getString("CONFIG_class_favorite_sync_api", null);
        if (TextUtils.isEmpty(className)) {
            favoriteSyncApi = new FavoriteSyncApi();
        } else {
            try {
                Class cls = Util.getClassFromString(className);
                if (cls != null) {
                    // Every path ends with a non-null FavoriteSyncApi, matching the @NonNull
                    // contract.
                    favoriteSyncApi = (FavoriteSyncApi) cls.newInstance();
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(className)) {
                    Log.e(this, Log.currentMethodName() + ": " + className, e);
                }
            }

            if (favoriteSyncApi == null) {
                favoriteSyncApi = new FavoriteSyncApi();
            }
        }

        return favoriteSyncApi;
    }

    /**
     * Retrieves a custom implementation of an API class that registers
     * attendees for registration via favorites sync.
     * <p/>
     * For a custom implementation, the subclass needs a public no-argument constructor.
     *
     * @return an instance of SyncRegisterForSessions
     */
    public SyncRegisterForSessions getRegistrationApi() {
        // If the custom class of the registration api is provided
        // and the class can be instantiated successfully
        // then return corresponding api object instance
        String className = Settings.getString("CONFIG_favorite_sync_registerforsessions_class", null);
        if (TextUtils.isEmpty(className)) {
            return new SyncRegisterForSessions();
        }
        try {
            Class<?> cls = Util.getClassFromString(className);
            if (cls != null) {
                // A class that is not a SyncRegisterForSessions fails the cast and falls back to
                // the default below.
                return (SyncRegisterForSessions) cls.newInstance();
            }
        } catch (Exception e) {
            Log.e(this, Log.currentMethodName(), e);
        }

        return new SyncRegisterForSessions();
    }

    /**
     * Allows subclasses to supply custom favorite events adapter instances.
     * <p/>
     * For a custom implementation, a "ebook config" should be added:
     * CONFIG_favorites_events_adapter_class
     * Otherwise, the standard FavoritesEventsAdapter will be used.
     *
     * @param activity  the activity that will be using the event adapter
     * @param c         the Cursor for the event
     * @param listener  the click listener that should be associated with the
     *                  adapter; can be null
     * @param GAPageUri the page URI string for the screen
     * @return an instance of FavoritesEventsAdapter or a subclass of
     * FavoritesEventsAdapter
     */
    public EventAdapter getFavoritesEventsAdapter(FragmentActivity activity,
                                                  Cursor c,
                                                  View.OnClickListener listener,
                                                  String GAPageUri) {

        // The configured class needs a public constructor taking (FragmentActivity, Cursor,
        // View.OnClickListener, String) and must be a FavoritesEventsAdapter. Only the four
        // reflection exceptions below are caught and printed.
        String className = Settings.getString("CONFIG_favorites_events_adapter_class", null);
        if (!TextUtils.isEmpty(className)) {
            Class<?> cls = Util.getClassFromString(className);
            if (cls != null) {
                try {
                    Constructor<?> constructor = cls.getConstructor(FragmentActivity.class, Cursor.class, View.OnClickListener.class, String.class);
                    return (FavoritesEventsAdapter) constructor.newInstance(activity, c, listener, GAPageUri);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }

        return new FavoritesEventsAdapter(activity, c, listener, GAPageUri);
    }

    /**
     * Return a dialog fragment to display a barcode view. Return null
     * to ignore.
     *
     * @return a dialog fragment or null
     */
    public DialogFragment getBarcodeViewerFragment(Nav nav) {
        BarcodeViewerDialogFragment fragment = new BarcodeViewerDialogFragment();
        Bundle args = new Bundle();
        // The nav is stored in the fragment arguments, which Android keeps when the fragment is
        // recreated.
        NavUtil.insertNavToBundle(nav, args);
        fragment.setArguments(args);

        return fragment;
    }

    public FeedbackList_F getFeedbackList() {
        return new FeedbackList_F();
    }

    /**
     * Return a custom implementation of the document manager
     *
     * @return an instance of GetDocumentsRequest (or one of its subclasses)
     */
    public GetDocumentsRequest getDocumentManager() {
        return new GetDocumentsRequest();
    }

    /**
     * Allows product code to provide a IExternalOptInApi instance
     */
    public IExternalOptInApi getExternalOptInApi() {
        // Null by default; callers must handle a product without an opt-in api.
        return null;
    }

    public boolean isMultEventGuide() {
        // Read from a boolean resource, so this is fixed at build time rather than by a Settings
        // value.
        return mContext.getResources().getBoolean(R.bool.CONFIG_multi_db_picker);
    }

    /**
     * Returns whether or not the product code allows the Login Select menu
     * option to be displayed on a per-PID basis.
     *
     * @return true if the product code allows the Login Select menu option to
     *              be displayed on a per-PID basis; false by default
     */
    public boolean allowsPerPidLoginOverride() {
        return false;
    }

    /**
     * Returns the nav support mapper object, or null if the product provides none.
     *
     * @return the nav support mapper object; null by default
     */
    public ILegacyNavSupportMapper getLegacyNavSupportMapper() {
        return null;
    }

    public GetSeatsRequest getSeatRequest (Activity activity, String activityID, GetSeatsRequest.OnSeatsResultsListener onSeatsResultsListener) {
        return new GetSeatsRequest(activity, activityID, onSeatsResultsListener);
    }

    @Nullable
    public String debugDefaultUserName() {
        return null;
    }

    @Nullable
    public String debugDefaultPassword() {
        return null;
    }

    @Nullable
    public String getPrefExterToken() {
        // "" is passed as the default for a missing key.
        return Sync.getExtPreferences().get("external_token", "");
    }

    @Nullable
    public String getPrefExterUserId() {
        return Sync.getExtPreferences().get("external_user_id", "");
    }

    @Nullable
    public String getPrefExterUserPermissions() {
        return Sync.getExtPreferences().get("external_user_permissions", "");
    }

    /**
     * @return section factory instance for a specific attendee
     */
    public DetailsSectionFactory getAttendeeDetailsSectionFactory(DataObject attendee, DetailsView view) {
        // Delegates to getDetailsSectionFactory, so overriding that method also changes attendee
        // details.
        return getDetailsSectionFactory(attendee, view);
    }

    /**
     * Creates custom menu items.
     */
    public CustomMenuItemFactory getCustomMenuItemFactory() {
        return new CustomMenuItemFactory();
    }

    /**
     * Creates menu items.
     */
    public MenuItemFactory getMenuItemFactory() {
        return new MenuItemFactory();
    }

    /**
     * after the sync has run, we may need to do additional local updates, this method will construct and instantiate
     * an instance of the class passed in the CUSTOM_class_after_database_update setting which should be used to modify
     * the existing database records.
     */
    public void runAfterDatabaseUpdate()
    {
        // The setting name starts with CUSTOM_, not CONFIG_ like the other class settings.
        Reflect.BuildClass.withClassNameSetting("CUSTOM_class_after_database_update").runConstructor();
    }

    /**
     * Returns custom implementation based on Settings value
     * @return the feedback sync api instance
     */
    public FeedbackSyncApi getFeedbackSyncApi() {
        FeedbackSyncApi feedbackSyncApi = null;

        String className = Settings.getString("CONFIG_class_feedback_sync_api", null);
        if (TextUtils.isEmpty(className)) {
            feedbackSyncApi = FeedbackSyncApi.getInstance();
        } else {
            try {
                Class cls = Util.getClassFromString(className);
                if (cls != null) {
                    // The configured class must expose a public static no-argument getInstance().
                    // An unknown class or any reflection failure falls back to the shared
                    // FeedbackSyncApi instance.
                    Method method = cls.getMethod("getInstance");
                    feedbackSyncApi = (FeedbackSyncApi) method.invoke(null);
                } else {
                    feedbackSyncApi = FeedbackSyncApi.getInstance();
                }
            } catch (Exception e) {
                Log.e(TAG, "reflect", e);
                feedbackSyncApi = FeedbackSyncApi.getInstance();
            }
        }

        return feedbackSyncApi;
    }

    /**
     *
     * @return DefaultFavoriteFactory or VotingFavoriteFactory base on some ebook configurations
     */
    public IFavoriteFactory getFavoriteFactory(){
        // This reads a new VotingConfiguration on every call and does not consult
        // isVotingEnabled() on this product.
        boolean isVotingEnabled = new VotingConfiguration().isVotingEnabled();
        return isVotingEnabled ? new VotingFavoriteFactory() : new DefaultFavoriteFactory();
    }

    public MeetingAdapter getMeetingsAdapter() {
        // Null by default; callers must handle a product without a meetings adapter.
        return null;
    }

    public FavoriteListItem getMeetingListItem(Meeting meeting, FragmentActivity activity) {
        return new MeetingFavoriteListItem(meeting, activity);
    }
}
