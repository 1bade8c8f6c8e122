/*
 * Binds the profile header row of a RecyclerView, which has a logged-out and a logged-in form.
 * Logged out, it shows login prompt texts, a placeholder photo and a login button. Logged in, it
 * shows the profile name and either a link to the attendee details page or a badge activation
 * button, plus a blurred background made from the small picture and the large picture as
 * thumbnail. The flags set by configure gate both theme and the binding code, so configure runs
 * first. login starts the login flow: on success it rebuilds the logged-in header on the UI
 * thread, and on failure or cancel it restores the button and hides the spinner.
 */
package com.selbero.azimov.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

public class MyProfileViewHolder extends RecyclerView.ViewHolder {
	public static final int layoutId = R.layout.my_profile_header;

	private boolean mIsProfilePhotoEnabled;

	private boolean mIsProfileBlurredBgEnabled;
	/**
	 * theme sets these three only when the blurred background is enabled, and initUserProfile
	 * reads them only under that same flag.
	 */
	private Integer mBlurRadius;
	private Integer mBlurredBg;
	private Integer mBlurredBgAlpha;
	private View mProgressBar;
	private View myProfileHeader;

	private Button myProfileBtn;
	private FragmentActivity mActivity;

	private ImageView mBgView;
	private TextView mTitleTV;
	private TextView mSubtitleTV;
	private ImageView mThumbIV;

	public MyProfileViewHolder(final FragmentActivity activity, View itemView) {
		super(itemView);
		mActivity = activity;

		myProfileHeader = itemView.findViewById(R.id.my_profile_header);
		myProfileBtn = (Button) myProfileHeader.findViewById(R.id.my_profile_btn);
		mProgressBar = itemView.findViewById(R.id.pb_loading);

		mTitleTV = (TextView) myProfileHeader.findViewById(R.id.title);
		mSubtitleTV = (TextView) myProfileHeader.findViewById(R.id.subtitle);
		mThumbIV = (ImageView) myProfileHeader.findViewById(R.id.thumb);
		mBgView = (ImageView) myProfileHeader.findViewById(R.id.background);
		mBgView.setImageDrawable(
				Theme.DrawableBuilder.with(Controller.getContext()).res(R.drawable.my_profile_bg).build());

		configure();
		theme();
	}

	public void configure() {
		mIsProfilePhotoEnabled = Settings.getBoolean("CONFIG_user_profile_photo_enabled", true);
		mIsProfileBlurredBgEnabled = Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", true);
	}

	public void theme() {
		Context c = Controller.getContext();

		//First the profile pic
		if (!mIsProfilePhotoEnabled)
			mThumbIV.setVisibility(View.GONE);

		//colors
		Integer color = Theme.GetColor.with(c).res(R.color.my_profile_header_textColor).getColor();

		if (color != null) mTitleTV.setTextColor(color);

		color = Theme.GetColor.with(c).res(R.color.my_profile_header_subtitle_textColor).getColor();

		if (color != null) mSubtitleTV.setTextColor(color);

		//Blurred background
		if (mIsProfileBlurredBgEnabled) {
			mBlurRadius = Theme.GetDimension.with(c)
					.res(R.integer.details_blurred_bg_blur_radius)
					.getDimensionInt();

			//alpha and color of the blurred image
			mBlurredBg = Theme.GetColor.with(c).res(R.color.details_blurred_bg).getColor();
			mBlurredBgAlpha = Theme.GetDimension.with(c).res(R.integer.details_blurred_bg_alpha).getDimensionInt();
		}
	}

	public void onBind() {
		Context c = Controller.getContext();
		// The spinner is shown first; initUserProfile then decides again through
		// checkProfileLoading whether it should stay visible.
		if (AttendeeApi.getInstance().isLoggedIn()) {//already logged in
			showProgressSpinner(true);
			initUserProfile();
		} else {//needs to log in
			mTitleTV.setText(Settings.getString("SEMANTICS_my_profile_login_title",
					R.string.login_to_your_account));
			ViewUtil.setTvText(mSubtitleTV, Settings.getString("SEMANTICS_my_profile_login_subtitle",
					R.string.login_to_your_account_subtitle));
			myProfileBtn.setVisibility(View.VISIBLE);
			myProfileBtn.setText(c.getString(R.string.login));

			myProfileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyProfileViewHolder.this.login();
				}
			});

			if (mIsProfilePhotoEnabled) {
				//fill up content
				Drawable d = Theme.DrawableBuilder.with(c).res(R.drawable.profile_placeholder).build();
				mThumbIV.setImageDrawable(d);
			}
		}
	}

	private void initUserProfile() {
		final Context c = Controller.getContext();
		// The button starts hidden here; enableBadge may show it again as a badge activation
		// button when there is no current attendee.
		myProfileBtn.setVisibility(View.GONE);
		checkProfileLoading(c);

		final AttendeeApi attendeeApi = AttendeeApi.getInstance();
		final Profile profile = attendeeApi.getProfile();
		String title = profile.getFullName();

		// An empty or null full name falls back to the configured title text.
		if (TextUtils.isEmpty(title))
			title = Settings.getString("SEMANTICS_my_profile_logged_in_title",
					R.string.attendee_my_profile);

		String subtitle = null;

		String urlBig = profile.getPictureBigUrl();
		final String url = profile.getPictureUrl();

		Attendee currentAttendee = attendeeApi.getCurrentAttendee();
		//Attendee profile set up

		if (currentAttendee != null) {
			subtitle = Settings.getString("SEMANTICS_my_profile_view_webprofile",
					R.string.attendee_my_profile_view_profile);

			myProfileHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap opens the attendee details page only once the attendee database
					// exists; before that, taps do nothing.
					if (AttendeeApi.getInstance().isDBPresent(Controller.getContext()))
						Attendee.launchDetailsPageFromAttendeeSerial(attendeeApi.getCurrentAttendeeId());
				}
			});
		} else {
			//Attempt to display the badge activation button
			enableBadge(c);
		}

		//Blurred bg from the small profile image
		if (mIsProfileBlurredBgEnabled) {
			// The blur is built from the small picture URL, while the thumbnail below uses the big
			// one.
			ImageUtil.LoadBitmapFromUrl.with(c, url,
					new FileCache.ListenerBitmap() {

						@Override
						public void resourceLoaded(String requestedUrl, final Bitmap fileDownloaded,
								boolean newThread) {

							Runnable load = new Runnable() {

								@Override
								public void run() {
									// A failed download leaves the header and background image
									// unchanged.
									if (fileDownloaded == null)
										return;

									Bitmap b = ImageUtil.fastBlur(c, fileDownloaded,
											url, mBlurRadius);

									if (b != null) {
										// The blurred bitmap is drawn with the themed alpha (0 to
										// 255) over this color, so an alpha of 128 lets about half
										// of the color show through.
										myProfileHeader.setBackgroundColor(mBlurredBg);
										BitmapDrawable bd =
												new BitmapDrawable(c.getResources(), b);

										bd.setAlpha(mBlurredBgAlpha);
										mBgView.setImageDrawable(bd);
									}
								}
							};
							//update the views on the UI thread when loaded on another thread
							if (newThread)
								Util.runOnUiThread(load);
							else
								load.run();
						}
					}).run();
		}

		mTitleTV.setText(title);
		ViewUtil.setTvText(mSubtitleTV, subtitle);

		if (mIsProfilePhotoEnabled) {
			Drawable d = Theme.DrawableBuilder.with(c).res(R.drawable.profile_placeholder).build();

			// An empty big URL falls back to the small one, so the thumbnail still loads from
			// whatever picture the profile has.
			if (TextUtils.isEmpty(urlBig))
				urlBig = url;

			//load big image, falling back to the small one
			ImageUtil.PopulateImageView.with(mThumbIV, urlBig).placeholder(d).run();

		}
	}

	/**
	 * Returns true only when it has shown the badge activation button; when no activation is
	 * needed it leaves the button as it was.
	 */
	private boolean enableBadge(Context c) {
		//Attempt to display the badge activation button
		boolean enabled = false;
		if (AttendeeApi.getInstance().needsBadgeActivation(c)) {
			myProfileBtn.setText(c.getString(R.string.attendee_my_profile_activate_badge));
			myProfileBtn.setVisibility(View.VISIBLE);
			myProfileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AttendeeApi.getInstance().activateBadge(mActivity, new EmptyOnFinishListener());
				}
			});

			enabled = true;
		}
		return enabled;
	}

	private void login() {
		// The button is hidden and the spinner shown before the login flow starts, so the user
		// cannot start a second login while one is running.
		showProfileLoading();

		AttendeeApi.getInstance().login(
				mActivity,
				new AttendeeApi.OnAttendeeActivatedListener() {

					private void cancelLoading() {
						showProfileBtn(true);
						showProgressSpinner(false);
					}

					@Override
					public void onAttendeeActivated(final boolean profileJustCreated) {
						// An activation callback without a logged-in user is handled like a
						// cancel.
						if (AttendeeApi.getInstance().isLoggedIn()) {
							showProgressSpinner(false);

							//refresh the header now that the user is logged in
							Util.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									initUserProfile();
									boolean badgeEnabled = enableBadge(Controller.getContext());

									// initUserProfile hides the button; when no badge activation
									// is needed, the button is hidden once more so the login
									// button does not come back.
									if (!badgeEnabled)
										showProfileBtn(false);
								}
							});
						} else {
							cancelLoading();
						}
					}

					@Override
					public void onFail() {
						cancelLoading();
					}

					@Override
					public void onCancel() {
						cancelLoading();
					}
				});
	}

	/***
	 * Checks if the Profile loading should be shown or not
	 */
	private void checkProfileLoading(Context c) {
		// Example: when the attendee list permission is granted, no badge is needed and the
		// database is absent, the spinner shows; once the database exists, it is hidden.
		AttendeeApi attendeeApi = AttendeeApi.getInstance();
		boolean hasAttendeeAccess = attendeeApi.hasAttendeeListPermission();
		boolean withBadge = attendeeApi.needsBadgeActivation(c);

		//Progress shown only if:
		//-- no badge activation is needed AND
		//-- attendee list permission is granted AND
		//-- Db not present yet
		showProgressSpinner(!withBadge &&
				hasAttendeeAccess &&
				!attendeeApi.isDBPresent(c));
	}

	public void showProfileLoading() {
		showProfileBtn(false);
		showProgressSpinner(true);
	}

	/**
	 * The visibility change is posted through Util.runOnUiThread, so this can be called from the
	 * login callbacks; the null check skips layouts that lack the progress view.
	 */
	public void showProgressSpinner(final boolean show) {
		Util.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressBar != null) {
					if (show)
						mProgressBar.setVisibility(View.VISIBLE);
					else
						mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Posted through Util.runOnUiThread like showProgressSpinner, so callbacks can toggle the
	 * button from any thread.
	 */
	public void showProfileBtn(final boolean show) {
		Util.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myProfileBtn != null) {
					if (show)
						myProfileBtn.setVisibility(View.VISIBLE);
					else
						myProfileBtn.setVisibility(View.GONE);
				}
			}
		});

	}
}
