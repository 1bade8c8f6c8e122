/*
 * One page of an intro sequence, built from an Intro stored in the fragment arguments. It shows a
 * picture, title, description, an action button and an optional skip button. The action depends on
 * the intro type: social profile import, login, attendee opt-in, location permission plus beacon
 * enabling, badge activation, or a plain step. Each finished step posts OnNextIntroPage on the
 * event bus, and the page also listens on the bus for login events. Button taps are sent to
 * analytics.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

@SuppressWarnings("WeakerAccess")
public class Intro_F extends Azimov_F {

	private static final String ARG_INTRO="ARG_INTRO";

	/**
	 * Location permission is checked before beacons are enabled; request code 5 ties the request
	 * in takeAction to onRequestPermissionsResult.
	 */
	private DangerousPermissionHelper dangerousPermissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

	/**
	 * The arguments carry the intro plus a Nav for "/intro".
	 */
	public static Intro_F newInstance(Intro intro) {
        Bundle b = getBundle(intro);

		// create and set navigation
		Nav nav = new Nav("/intro");
		NavUtil.insertNavToBundle(nav, b);

		Intro_F f=new Intro_F();
		f.setArguments(b);

        return f;
	}

    public static Bundle getBundle(Intro intro){
        Bundle b = new Bundle();
        b.putSerializable(ARG_INTRO, intro);
        return b;
    }
	
	private Intro mIntro;
	/**
	 * Read from the arguments once and cached; the arguments must come from getBundle or
	 * newInstance.
	 */
	public Intro getIntro() {
		if (mIntro==null) {
			mIntro=(Intro)getArguments().getSerializable(ARG_INTRO);
		}
		return mIntro;
	}

	@Override
	public boolean registerBusProviderOnCreateOnDestroy() {
		return true;
	}

	@Subscribe
	public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onLoginEvt) {
		// Reads mIntro directly, which is set once onViewCreated has called getIntro. A login page
		// advances; other pages only refresh the name placeholder, and nothing happens without a
		// view.
		if (mIntro.getIntroType() == Intro.IntroType.LOGIN){
			goToNextIntroPage();
		}
		else{
			View view = getView();
			if (view != null){
				TextView titleTV = (TextView)view.findViewById(R.id.title);
				if (titleTV != null){
					replaceUserFullNameInTitle(titleTV);
				}
			}
		}
	}

	/**
	 * If the title contains the user name placeholder, replace it with the user name.
	 * @param titleTV The view with the title.
	 */
	private void replaceUserFullNameInTitle(TextView titleTV){
		String title = titleTV.getText().toString();
		// Every occurrence of the literal placeholder is replaced: "Welcome {:user_full_name:}"
		// becomes "Welcome " plus the full name, or the localized 'user' word when the profile has
		// no name.
		if (title.contains("{:user_full_name:}")){
			String name = AttendeeApi.getInstance().getProfile().getFullName();

			if(name == null){
				name = getApplicationContext().getString(R.string.user); // use the word 'user' if we can't determine the name
			}

			titleTV.setText(title.replace("{:user_full_name:}", name));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intro, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Intro intro=getIntro();
		ImageView v = (ImageView)view.findViewById(R.id.image);
		ImageUtil.PopulateImageView.with(v,intro.picture_url()).run();
		
		TextView titleTV = (TextView)view.findViewById(R.id.title);
		titleTV.setText(intro.name());
		// Logged-out users keep the placeholder until onAttendeeLogin replaces it.
		if (AttendeeApi.getInstance().isLoggedIn()){
			replaceUserFullNameInTitle(titleTV);
		}

		TextView tv = (TextView)view.findViewById(R.id.desc);
		tv.setText(intro.getDesc());

		Button btn = (Button)view.findViewById(R.id.action_positive);
		btn.setText(intro.getActionText());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takeAction(intro);
			}
		});

		Button btn_skip = (Button)view.findViewById(R.id.action_negative);
		// Plain and mandatory pages hide skip with INVISIBLE, which keeps its space in the layout.
		if (intro.getIntroType() == Intro.IntroType.PLAIN || intro.isMandatory()){
			btn_skip.setVisibility(View.INVISIBLE);
		}
		else{
			btn_skip.setText(intro.getActionSkipText());
			btn_skip.setVisibility(View.VISIBLE);
			btn_skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goToNextIntroPage();

					trackAction("Skip",intro);
				}
			});
		}

		// will track the status of bluetooth
		if (Intro.IntroType.IBEACON.equals(intro.getIntroType())) {
			trackBluetooth();
		}
	}

	/**
	 * Dispatches on the intro type; every branch reports to analytics, and most advance the pager
	 * only after their operation succeeds.
	 */
	private void takeAction(final Intro intro) {
		SocialNetwork socialNetwork=null;
		switch(intro.getIntroType()) {
			case IMPORT_LINKEDIN:
			case IMPORT_FACEBOOK:
			{
				// Maps the import type to the social network to use.
				switch(intro.getIntroType()) {
					case IMPORT_LINKEDIN:
						socialNetwork=SocialNetwork.LINKEDIN;
						break;
					case IMPORT_FACEBOOK:
						socialNetwork=SocialNetwork.FACEBOOK;
						break;
				}

				final DialogFragment socialProgressDialog = DialogController.showLoadingDialog();
				AttendeeApi.getInstance().importProfileFromSocialNetwork(getActivity(),socialNetwork,new OnFinishListener() {
					@Override
					public void onFinish(final Boolean success) {
						// The result is handled through Util.runOnUiThread with this fragment; the
						// dialog is dismissed only if it is still added.
						Util.runOnUiThread(Intro_F.this, new Runnable() {
							@Override
							public void run() {
								if (socialProgressDialog!=null && socialProgressDialog.isAdded()) {
									socialProgressDialog.dismiss();
								}

								// A null or false result leaves the user on this page with no
								// message.
								if (success!=null && success) {
									goToNextIntroPage();
								}
							}
						});
					}
				});

				trackAction("Import Profile",intro);
			}
			break;
			case LOGIN:
				// Login does not advance here; onAttendeeLogin moves on when the login event
				// arrives.
				AttendeeApi.getInstance().login(getActivity(), null, false);
				trackAction("Login",intro);
			break;
			case ATTENDEES_OPTIN:
			{
				final DialogFragment optInProgressDialog = DialogController.showLoadingDialog();
				AttendeeApi.getInstance().optInAttendeeList(new OnFinishListener() {
					@Override
					public void onFinish(final Boolean success) {
						Util.runOnUiThread(Intro_F.this, new Runnable() {
							@Override
							public void run() {
								if (optInProgressDialog!=null && optInProgressDialog.isAdded()) {
									optInProgressDialog.dismiss();
								}

								// Null dismisses the dialog and does nothing else; false shows a
								// generic error and stays on the page.
								if (success!=null) {
									if (success) {
										goToNextIntroPage();
									}
									else {
										ViewUtil.displayAlertMsgOnUI(R.string.generic_error_msg);
									}
								}
							}
						});
					}
				});
				trackAction("Attendee Optin",intro);
			}
			break;
			case IBEACON:
				// If permission is already granted beacons are enabled at once; otherwise the
				// request continues in onRequestPermissionsResult. The tap is tracked either way.
				if (dangerousPermissionHelper.isPermissionEnabledByUser()){
					enableAndContinue();
				}
				else{
					dangerousPermissionHelper.requestPermission(R.string.error_message_location_require,this,
                            5);
				}


				trackAction("Enable beacons",intro);
			break;
			case ACTIVATE_BADGE:
				// This callback posts the next-page event directly, without Util.runOnUiThread.
				AttendeeApi.getInstance().activateBadge(getActivity(), new OnFinishListener() {
					@Override
					public void onFinish(Boolean success) {
						if (success != null && success){
							goToNextIntroPage();
						}
					}
				});
				trackAction("Activate Badge",intro);
			break;
			// Covers PLAIN and any type not listed above.
			default:
				trackAction("Plain Intro",intro);
				goToNextIntroPage();
			break;
		}
	}

	/**
	 * Shows the activity indicator, enables the beacon service and moves on, without waiting on
	 * the service.
	 */
	private void enableAndContinue(){
		showActivityIndicator();
		Product.getInstance().getBeaconService().enable();
		goToNextIntroPage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If the permission is denied the page stays as it is.
		if (requestCode == 5){
			if (dangerousPermissionHelper.isPermissionRequestGranted(grantResults)){
				enableAndContinue();
			}
		}
	}
	private void trackBluetooth() {
		String status="";
		if(Util.isBluetoothEnabled()) {
			status="Enabled";
		}
		else {
			status="Disabled";
		}
		Analytics.getInstance().trackEvent(getNav().getAnalytics(), "Bluetooth", status);
	}
	/**
	 * The event label is the action button's text.
	 */
	private void trackAction(String action, Intro intro) {
		Analytics.getInstance().trackEvent(getNav().getAnalytics(), action, intro.getActionText());
	}

	/**
	 * The pager listening on the bus performs the move; this fragment never navigates itself.
	 */
	private void goToNextIntroPage(){
		BusProvider.getInstance().post(new IntroPager_F.OnNextIntroPage());
	}

}
