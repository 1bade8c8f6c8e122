/*
 * Shows a full-screen interstitial picture each time the fragment resumes, and hands control back
 * through an OnSkipListener when the user taps the optional skip label or when no picture can be
 * found. The bitmap is loaded in onViewCreated, reloaded in displayInterstitial if it is missing
 * or recycled, and recycled in onDestroyView. Loading tries a remote URL, then stored pictures
 * chosen by screen orientation, then a drawable resource named by INFO. Tapping the picture opens
 * a configured video or link and reports a game action.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.INFO;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;

public class Interstitial_F extends Azimov_F {
	private static final String TAG = "com.selbero.azimov.fragments.Interstitial_F";
	
	/**
	 * Root of the interstitial; hidden in onViewCreated until displayInterstitial has a bitmap to
	 * show, and the skip label is added to it.
	 */
	private RelativeLayout mView;
	/**
	 * Picture being shown; may be null, and is recycled and cleared in onDestroyView so the next
	 * display loads it again.
	 */
	private Bitmap mBitmap;
	public interface OnSkipListener {
		public void onSkip();
	}
	private OnSkipListener mOnSkipListener;
	
	/**
	 * A later onAttach whose host implements OnSkipListener overwrites the listener set here.
	 */
	public void setOnSkipListener(OnSkipListener l) {
		mOnSkipListener=l;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// Hosts that don't implement the interface leave the field as setOnSkipListener set
			// it, or null.
			if (context instanceof OnSkipListener) {
				mOnSkipListener=(OnSkipListener)context;
			}
		}
		catch(Exception e) {
			Log.e(TAG,"onAttach",e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_interstitial, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null result here is not final: displayInterstitial retries the load.
		mBitmap = getInterstitialBitmap();
		mView   = (RelativeLayout)view.findViewById(R.id.interstitial_layout);
		// Stays hidden until displayInterstitial confirms a usable bitmap.
		mView.setVisibility(View.GONE);
	}
	
	@Override
	protected void initDataset(Bundle savedInstanceState) {
		initGA();
		
		// The skip label is on unless the setting is explicitly false; this adds to mView, so
		// onViewCreated must have run first.
		if (Settings.getBoolean("CONFIG_interstitial_skip_button_enabled",true)) {
			TextView v   = new AzimovTextView(getApplicationContext());
			v.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.interstitial_skip_bgColor));
			v.setText(Theme.getThemeString("interstitial_skip_text"));
			v.setTextSize(Theme.getDimensionSp("interstitial_skip_textSize",R.dimen.interstitial_skip_textSize));
			v.setTypeface(null, Theme.getDimensionIntRes("interstitial_skip_textStyle", R.integer.interstitial_skip_textStyle));
			v.setTextColor(Theme.getColor(getApplicationContext(), R.color.interstitial_skip_textColor));
			// 10dp vertical and 14dp horizontal are used for both the padding and the margins.
			int t=Util.dpToPixel(10);
			int s=Util.dpToPixel(14);
			v.setPadding(s, t, s, t);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(s, t, s, t);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The theme integer is passed to addRule as a RelativeLayout verb, so it must hold one
			// of those constants.
			params.addRule(Theme.getDimensionIntRes("interstitial_skip_textAlign", R.integer.interstitial_skip_textAlign));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a listener the tap does nothing.
					if (mOnSkipListener!=null) mOnSkipListener.onSkip();
				}
			});
			mView.addView(v, params);
		}
	}
	
	private ImageView getInterstitialView() {
		return (ImageView)mView.findViewById(R.id.interstitial_image);
	}
	
	/**
	 * Returns the first bitmap found, or null. When the fragment has no activity or the activity
	 * is finishing, only the bundled-resource step runs.
	 */
	public Bitmap getInterstitialBitmap() {
		final Activity context=getActivity();
		Bitmap result = null;
		
		if (context!=null && !context.isFinishing()) {	
			final int width =ImageUtil.getScreenWidth(context);
			final int height=ImageUtil.getScreenHeight(context);
			
			// first try the remote interstitial picture, if one is configured
			String url= INFO.interstitialPictureUrl();
			if (!TextUtils.isEmpty(url)) {
				// The URL is rewritten for the screen width before it is fetched.
				url   = ImageUtil.getOptimizedBitmapUrl(url, width);
				result= ImageUtil.getBitmapFromUrl(context,url,null); 
			}
			
			// then check local storage
			if (result==null) {
				try {
					final Configuration config=context.getResources().getConfiguration();
					// Landscape tries the "ipad" picture first and falls back to "tall"; portrait
					// goes straight to "tall".
					if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) {
						result = Settings.getBitmap("INFO_interstitial_picture_ipad", width, height);
					}
					if (result==null) {
						result = Settings.getBitmap("INFO_interstitial_picture_tall", width, height);
					}
				}
				catch(Throwable t) {
					// Errors are logged and leave result null, so the resource fallback below
					// still runs.
					Log.e(TAG, "getInterstitialBitmap()",t);
				}
			}
		}

		// finally, check local bundles
		if (result==null) {	
			String resName = INFO.interstitialPictureLocal();
			Drawable d = Reflect.getResourceDrawable(context, resName);
			result = ImageUtil.drawableToBitmap(d);
		}

		return result;
	}
	private void displayInterstitial() {
		// Reload when the bitmap was never found or was recycled by onDestroyView.
		if (mBitmap==null || mBitmap.isRecycled()) {
			mBitmap = getInterstitialBitmap();
		}
		
		if (mBitmap==null || mBitmap.isRecycled()) {
			// With no picture from any source the view stays hidden and the host is told to skip.
			if (mOnSkipListener!=null) mOnSkipListener.onSkip();
		}
		else {
			Analytics.getInstance().trackEvent("Advertising/Interstitials", "Impression", "");
			mView.setVisibility(View.VISIBLE);
			getInterstitialView().setImageBitmap(mBitmap);
			getInterstitialView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The video URL wins over the link; the click is tracked even when both are
					// empty, but the browser and the game action need a URL.
					String url = Settings.getString("INFO_interstitial_picture_video");
					if(TextUtils.isEmpty(url)){
						url = Settings.getString("INFO_interstitial_picture_link");
					}
					Analytics.getInstance().trackEvent("Advertising/Interstitials", "Click Through",url);
					if (!TextUtils.isEmpty(url)) {
						Util.browser_intent(getActivity(),url,getActivity().getString(R.string.open_in_browser_question));
						GameApi.getInstance().triggerAction(GameActionType.INTERSTITIAL_CLICK);
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an impression is tracked each time the fragment returns to the
		// foreground.
		displayInterstitial();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The image view lets go of the bitmap before it is recycled, so it never draws a recycled
		// bitmap.
		getInterstitialView().setImageBitmap(null);
		if (mBitmap!=null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap=null;
		}
		
	}
	
}
