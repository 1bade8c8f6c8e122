/*
 * Lets the user pick an app that accepts plain-text ACTION_SEND and sends an invitation through
 * it. onCreate queries those activities and sorts them by display name, and onViewCreated lists
 * them through ApplicationAdapter. onItemClick builds the message for the chosen app from Settings
 * text, with a default string when the text is empty, launches it and dismisses the dialog. For
 * the Facebook package it shares through FacebookApi instead, logging in first when required.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ApplicationAdapter;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.ShareUtil;

import java.util.Collections;
import java.util.List;

public class TellAFriendDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{

	/**
	 * Filled in onCreate, so the list already exists when onViewCreated hands it to the adapter.
	 */
	private List<ResolveInfo> mPossibleLaunchApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		PackageManager packageManager = getActivity().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones an
		// implicit send could reach.
		mPossibleLaunchApps =  packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(mPossibleLaunchApps, new ResolveInfo.DisplayNameComparator(packageManager));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the base dialog and only sets its title; the content comes from onCreateView.
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setTitle(R.string.title_tell_a_friend);
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_tell_a_friend, container);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView intentList = (ListView) view.findViewById(R.id.lv_intent_list);
		intentList.setOnItemClickListener(this);

		ApplicationAdapter adapter =  new ApplicationAdapter(mPossibleLaunchApps, getActivity().getPackageManager());
		intentList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
		String packageName = info.activityInfo.packageName;
		ComponentName name = new ComponentName(packageName, info.activityInfo.name);

		// The chosen app is launched by explicit component with a MAIN/LAUNCHER intent, in a new
		// task or its reset existing one, and the extras added below travel on that launch.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory( Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.setComponent(name);
		
		if ("com.twitter.android".equalsIgnoreCase(packageName)) {
			// This text comes from its own setting key, read with no default passed, and falls
			// back to the default message when empty.
			String twitterMessage = ShareUtil.formatSettingsValues(Settings.getString("INFO_info_tellafriend_twitter"));
			twitterMessage = populateIfEmpty(twitterMessage);
			launchIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
			startActivity(launchIntent);

		} else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
			try {
				FacebookApi.getInstance().shareApp();
			} catch (FacebookLoginRequiredException e) {
				FacebookApi.getInstance().login(getActivity(), new OnFinishListener() {
					@Override
					public void onFinish(Boolean isLoggedIn) {
						if (isLoggedIn != null && isLoggedIn) {
							try {
								FacebookApi.getInstance().shareApp();
							} catch (FacebookLoginRequiredException e) {
								Log.e(this, "Facebook login required", e);
							}
						}
					}
				});
			}

		} else if (packageName.contains("com.android.mms")) {
			// SMS
			final String body = ShareUtil.formatSettingsValues(Settings.getString( "info_info_tellafriend_body", ""));
			// Reached for any package whose name contains com.android.mms, as a substring match;
			// the body falls back to the default message when the setting is empty.
			String smsBody = populateIfEmpty(body);
			// From KitKat on, a send intent goes to the reported default SMS app, or stays open to
			// any handler when none is reported; older versions open an sms: URI with the text in
			// sms_body.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

				//Create SMS Intent
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);

				// Set package name for Messaging so that no chooser appears
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}
				startActivity(sendIntent);
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", smsBody);
				startActivity(sendIntent);
			}
		} else {
			// Email and any other application
			String subject = ShareUtil.formatSettingsValues(Settings.getString( "info_info_tellafriend_subject", "" ) );
			String body = ShareUtil.formatSettingsValues(Settings.getString( "info_info_tellafriend_body", "" ) );
			body = populateIfEmpty(body);
			launchIntent.putExtra(Intent.EXTRA_TEXT, body);
			launchIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity( launchIntent);
		}

		// Runs after every branch, including Facebook where the share may still be waiting for
		// login to finish.
		dismiss();
	}

	/**
	 * A non-empty body is returned unchanged; otherwise R.string.tell_a_friend_default is
	 * formatted with the app's label first and its package name second.
	 */
	private String populateIfEmpty(String body) {
		if (TextUtils.isEmpty(body)) {
			String appName = getString(getActivity().getApplicationInfo().labelRes);
			body = String.format(getString(R.string.tell_a_friend_default), appName, getActivity().getPackageName());
		}
		return body;
	}
}
