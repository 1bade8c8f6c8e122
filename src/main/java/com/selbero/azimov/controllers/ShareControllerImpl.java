/*
 * Wires an action-bar share item to a DataObject and reacts when the user picks a share target.
 * createMenu inflates the share menu when isStandardShareEnabled allows the object's display type.
 * It gives the provider a plain-text ACTION_SEND intent built from the object's email subject and
 * message, and registers mListener and this controller on it. onStart and onStop attach and detach
 * the listener and the current Activity; while mActivity is null both selection handlers do
 * nothing and return false. A selection is dispatched on the chosen package name to GameApi
 * actions, a FacebookApi share with login retry, or an Umbel tag for any other app.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Umbel;
import com.selbero.azimov.view.AzimovShareActionProvider;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareControllerImpl implements ShareController {
	
	private static final String TAG = ShareControllerImpl.class.toString();
	/**
	 * Application context taken once in the constructor, so it stays usable after onStop clears
	 * mActivity; createMenu reads the share subject and message through it.
	 */
	private final Context mContext;
	/**
	 * Replaced by onStart and cleared by onStop; the selection handlers use it to start activities
	 * and as a gate, doing nothing while it is null.
	 */
	private Activity mActivity;
	private final DataObject mDataObj;
	
	/**
	 * Set only by createMenu and null until a share menu has been inflated, which is why every
	 * other use checks it first.
	 */
	private ShareActionProvider mShareActionProvider;

	public ShareControllerImpl(DataObject dataObject, Activity act) {
		mDataObj = dataObject;
		mActivity = act;
		// act must be non-null, since its application context is read immediately.
		mContext = mActivity.getApplicationContext();
	}
	
	@Override
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mShareActionProvider != null) {
			// Re-registers the listener that onStop removed, for a menu that was created before
			// the stop.
			mShareActionProvider.setOnShareTargetSelectedListener(mListener);
		}
	}

	@Override
	public void onStop() {
		mActivity = null;
		if (mShareActionProvider != null) {
			mShareActionProvider.setOnShareTargetSelectedListener(null);
		}
	}
	
	
	@Override
	public void createMenu( Menu menu, MenuInflater inflater ) {
		// The findItem check stops repeated calls on the same menu from inflating a second share
		// item; the whole block is skipped when the object's display type is not shareable.
		if ( isStandardShareEnabled() && menu.findItem(R.id.menu_item_share) == null ) {
			inflater.inflate( R.menu.share_menu, menu );
			MenuItem item = menu.findItem( com.selbero.azimov.R.id.menu_item_share );
			// Requires the menu resource to declare an AzimovShareActionProvider: the cast here
			// and the one two lines down would fail for any other provider type.
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider( item );
			mShareActionProvider.setOnShareTargetSelectedListener(mListener);
			((AzimovShareActionProvider) mShareActionProvider).setShareController(this, mDataObj);
	
			// Common Share Message
			final String msg = mDataObj.getEmailMessage( mContext );
	
			// Common Share title
			final String title = mDataObj.getEmailSubject( mContext );
	
			// One default intent serves every target; the selection handlers adjust its extras per
			// target before any activity is started from it.
			final Intent sendIntent = new Intent();
			sendIntent.setAction( Intent.ACTION_SEND );
			sendIntent.putExtra( Intent.EXTRA_TEXT, msg );
			sendIntent.putExtra( Intent.EXTRA_SUBJECT, title );
			sendIntent.setType( "text/plain" );	
	
			setShareIntent( sendIntent );
		}
	}
	
	/**
	 * Handles the provider's target-selected callback with the controller's own mDataObj. Compared
	 * with myOnShareTargetSelected, it keeps the default text for the SHARE_TWITTER target and
	 * fires SHARE_FACEBOOK without a FacebookApi share. It starts an activity only for the
	 * SMS/chat targets. It returns true only in the branches that set selected.
	 */
	private ShareActionProvider.OnShareTargetSelectedListener mListener = new ShareActionProvider.OnShareTargetSelectedListener() {
		
		public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
			boolean selected = false;
			// Requires an explicit component on the intent; a null component would throw here.
			final String packageName = intent.getComponent().getPackageName();
			Context context = Controller.getContext();
			
			if (mActivity != null) {
				if ("com.twitter.android".equalsIgnoreCase(packageName)) {
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_TWITTER, mDataObj);
					selected = true;
					
				} else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_FACEBOOK, mDataObj);
					selected = true;
					
				} else if ("com.linkedin.android".equalsIgnoreCase(packageName)) {
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_LINKEDIN, mDataObj);
					
				} else if ("com.google.android.gm".equalsIgnoreCase(packageName) || "com.google.android.apps.inbox".equalsIgnoreCase(packageName)) {
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_EMAIL, mDataObj);
					
				} else if ("com.android.mms".equalsIgnoreCase(packageName) || "com.google.android.talk".equalsIgnoreCase(packageName)) {
					// The messaging targets get only the body text, so the subject extra is
					// removed before the intent is started.
					intent.removeExtra(Intent.EXTRA_SUBJECT);
					
					// Trigger game logic
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_SMS, mDataObj);
					
					// Start activity
					mActivity.startActivity(intent);
					selected = true;
					
				} else if ( Umbel.getInstance( context ).isSetupComplete() ) {
					try {
						PackageManager packageManager = context.getPackageManager();
						ApplicationInfo ai;
						// If the package cannot be resolved, NameNotFoundException skips the tag
						// and nothing else happens.
						ai = packageManager.getApplicationInfo(packageName, 0);
						CharSequence appName = packageManager.getApplicationLabel(ai);
						Umbel.getInstance( context ).tag( new String[] {"Sharing", appName.toString()} );
					} catch (final PackageManager.NameNotFoundException e) {
					}
				}
			}
			
			return selected;
		}
	};
	
	/**
	 * Selection handler that takes the data object explicitly. Compared with mListener, for the
	 * SHARE_TWITTER target it replaces EXTRA_TEXT with the object's Twitter message and starts the
	 * activity itself, and for Facebook it shares through FacebookApi. Returns true for the
	 * Twitter, Facebook and SMS/chat branches, and false for the rest or while mActivity is null.
	 */
	public boolean myOnShareTargetSelected(AzimovShareActionProvider source,
			Intent intent, final DataObject dataObj) {
		boolean selected = false;
		final String packageName = intent.getComponent().getPackageName();
		Context context = Controller.getContext();
		
		if (mActivity != null) {
			if ("com.twitter.android".equalsIgnoreCase(packageName)) {
				// overwrite intent extras with twitter message
				final String twitterMessage = dataObj.getTwitterMessage( context );
				// putExtra overwrites the email message the intent already carried from
				// createMenu.
				intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
				
				// Start activity
				mActivity.startActivity(intent);
				
				// Trigger game logic
				GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_TWITTER, dataObj);
				selected = true;
				
			} else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
				// need to handle Facebook differently...
				try {
					// try to share
					FacebookApi.getInstance().share(dataObj);
					// Trigger game logic
					GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_FACEBOOK, dataObj);
					
				} catch (final FacebookLoginRequiredException e) {
					// login first, then share
					FacebookApi.getInstance().login(mActivity, new OnFinishListener() {
						@Override
						public void onFinish(final Boolean isLoggedIn) {
							// The retry runs only when login reports true; a null or false result
							// drops the share without firing SHARE_FACEBOOK.
							if (isLoggedIn != null && isLoggedIn) {
								try {
									// retry facebook share
									FacebookApi.getInstance().share(dataObj);
									// Trigger game logic
									GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_FACEBOOK, dataObj);
									
								} catch (final FacebookLoginRequiredException e) {
									// A second login-required failure, even after a reported
									// login, is only logged and not retried again.
									Log.e(this, "Facebook login required", e);
								}
							}
						}
					});
				}
				
				// True as soon as this branch is taken, whether the share happened at once, is
				// waiting on login, or later fails.
				selected = true;
				
			} else if ("com.linkedin.android".equalsIgnoreCase(packageName)) {
				// Trigger game logic
				GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_LINKEDIN, dataObj);
				
			} else if ("com.google.android.gm".equalsIgnoreCase(packageName) || "com.google.android.apps.inbox".equalsIgnoreCase(packageName)) {
				// Trigger game logic
				GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_EMAIL, dataObj);
				
			} else if ("com.android.mms".equalsIgnoreCase(packageName) || "com.google.android.talk".equalsIgnoreCase(packageName)) {
				intent.removeExtra(Intent.EXTRA_SUBJECT);
				
				// Trigger game logic
				GameApi.getInstance().triggerActionWithDataObject(GameActionType.SHARE_SMS, dataObj);
				
				// Start activity
				mActivity.startActivity(intent);
				selected = true;
				
			} else if ( Umbel.getInstance( context ).isSetupComplete() ) {
				try {
					final PackageManager packageManager = context.getPackageManager();
					final ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
					final CharSequence appName = packageManager.getApplicationLabel(ai);
					Umbel.getInstance( context ).tag( new String[] {"Sharing", appName.toString()} );
				} catch (final PackageManager.NameNotFoundException e) {
				}
			}
		}
		
		return selected;
	}

	/**
	 * Decides whether the data object's display type may be shared, returning false for a null
	 * object. The setting CONFIG_sharable_detail_types defaults to "all". An empty value or "all"
	 * allows every type; any other value is parsed as a JSON array of type names. Example: with
	 * ["article","event"], type "event" gives true and "video" false; a malformed value is logged
	 * and gives false.
	 */
	private Boolean isStandardShareEnabled() {
		if ( mDataObj == null ) {
			return false;
		}
		final String type = mDataObj.getDetailsDisplayType();
		//get sharable types from settings
		final String sharing = Settings.getString( "CONFIG_sharable_detail_types", "all" );
		if (!TextUtils.isEmpty(sharing) && !sharing.equals("all")) {
			try {
				final JSONArray sharingTypes = new JSONArray(sharing);
				for (int i = 0; i < sharingTypes.length(); i++) {
					final String curType = sharingTypes.optString(i);
					// Empty entries never match, even when the object's own type is empty.
					if (!curType.equals("") && curType.equals(type)) {
						return true;
					}
				}
			} catch (final JSONException e) {
				Log.e(TAG, "CONFIG_sharable_detail_types is malformed", e);
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing until createMenu has created the provider.
	 */
	private void setShareIntent( Intent shareIntent ) {
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent( shareIntent );
		} 
	}
}
