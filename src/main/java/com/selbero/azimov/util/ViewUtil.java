/*
 * Static helpers that build, style and show Android views for lists, headers, descriptions and
 * on-screen messages. Row and section-header views come from small builders (MakeRowItem,
 * MakeSectionHeaderItem), which collect options and then call private inflate-and-fill methods.
 * Theme values come through Theme builders that combine a prefix, a base resource and a suffix.
 * Messages go through CroutonBuilder or SnackbarBuilder, which hold the text and options until
 * show is called with an activity. The only static mutable state is the id counter used by setId
 * below API 17.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.model.Theme.GetColor;
import com.selbero.azimov.model.Theme.GetDimension;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.InteractiveNotifAction;
import com.selbero.azimov.view.AzimovTagHandler;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HeaderView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class ViewUtil {

	/**
	 * Class.toString yields "class " plus the fully qualified name; this is the tag used when
	 * parseHexaColor logs a failed parse.
	 */
	private static final String TAG = ViewUtil.class.toString();
	/**
	 * Fallback collapsed line count for descriptions when the settings entry
	 * CONFIG_description_show_more_max_lines is absent.
	 */
	public static final int MAX_DESCR_LINES = 4;
	/**
	 * Fragment tag that CroutonBuilder.doShow looks up. When a dialog fragment with this tag is
	 * showing and its dialog holds R.id.dialog_crouton_place, croutons are placed inside that
	 * dialog.
	 */
	public static final String DIALOG_FRAGMENT_WITH_CROUTON = "login";

	/**
	 * Set the textView with the given String or hide the TextView if the subtitle is empty
	 * @param tvSubtitle
	 * @param subtitle
	 */
	public static void setOrHideTextView(TextView tvSubtitle, String subtitle) {
		// TextUtils.isEmpty treats null and "" alike, so both hide the view. GONE also frees the
		// view's space in the layout.
		if(TextUtils.isEmpty(subtitle)) {
			tvSubtitle.setVisibility(View.GONE);
		} else {
			tvSubtitle.setVisibility(View.VISIBLE);
			tvSubtitle.setText(subtitle);
		}
	}

	/**
	 * Maps the flag onto VISIBLE or GONE, never INVISIBLE, so a false condition also removes the
	 * view from layout.
	 */
	public static int getVisibility(boolean condition) {
		return condition ? View.VISIBLE : View.GONE;
	}

	/**
	 * Set visibility to a view if not null 
	 */
	public static void setVisibility(@Nullable View view, int visibility) {
		if(view != null) {
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * Find the closest parent view that had the proper holder view tag.
	 */
	@Nullable
	public static ViewGroup findFragmentViewHolder(@Nullable View view) {
		// The check starts with the given view itself and then climbs parent by parent. It ends
		// with null once a parent is not a View, which is the case above the hierarchy root.
		while (view!=null) {
			// Both tests must pass. A non-ViewGroup that carries the tag is skipped and the climb
			// continues above it.
			if("bottom_alert_holder".equals(view.getTag()) && view instanceof ViewGroup) {
				return (ViewGroup)view;
			}
			
			ViewParent parent = view.getParent();
			view = (parent instanceof View) ? (View) parent : null;
		}
		return null;
	}
	
	/**
	 * Set a unique id to a view
	 * STRATEGY : increase a static counter until no view in the subtree uses it
	 */
	private static int sNextId = 1;
	/**
	 * The counter is static and shared by every call, so ids keep rising across views. The first
	 * id tried is 2, because the counter is incremented before the first lookup.
	 */
	public static void setId(View v) {
		if(Build.VERSION.SDK_INT<17) {
			View exists;
			do {
				sNextId++;
				// findViewById searches v and its descendants only, so the chosen id is unused
				// within this subtree rather than across the whole window.
				exists = v.findViewById(sNextId);
			} while(exists != null);
			v.setId(sNextId);
		} else {/* API 17+ has a proper method */
			v.setId(View.generateViewId());
		}
	}
	
	/**
	 * Inflates a one-line row with no parent. The serial goes into the view tag as a boxed
	 * Integer, so one shared click listener can tell rows apart. The layout must contain title,
	 * thumbnail and divider views, since each is used without a null check.
	 */
	private static View makeRow1LineItem(Context context, String thumbnailUrl, Drawable defaultDrawable, String labelStr, int serial, 
			View.OnClickListener onClickListener, int layoutId, boolean showDivider) {
		View vi = View.inflate(context, layoutId, null);
		vi.setTag(serial);
		// With a null listener the row keeps whatever click behaviour the inflated layout gives
		// it.
		if(onClickListener != null) {
			vi.setOnClickListener(onClickListener);
		}
		
		//get label, set text
		TextView label = (TextView)vi.findViewById(R.id.title);
		label.setText(labelStr);
		
		//get thumbnail
		ImageView thumbnail = (ImageView) vi.findViewById(R.id.thumbnail);
		
		//-- populate thumbnail --
		//make view invisible and set label padding if neither thumbnail nor default drawable
		if(thumbnailUrl == null && defaultDrawable == null) {
			thumbnail.setVisibility(View.GONE);
			// With no image, the label's left padding becomes the thumbnail's left padding plus
			// 5dp, so the text keeps its indent while the image is GONE.
			label.setPadding(
					thumbnail.getPaddingLeft() + Util.dpToPixel(5),
					label.getPaddingTop(), 
					label.getPaddingRight(), 
					label.getPaddingBottom()
					);
		} else {
			// At least one of URL and default drawable is set here, and populateImageView receives
			// both.
			thumbnail.setVisibility(View.VISIBLE);
			//--populate
			ImageUtil.populateImageView(context, thumbnail, thumbnailUrl, defaultDrawable);
		}
		
		View divider = vi.findViewById(R.id.divider);
		// The divider is shown by default through MakeRowItem; setShowDivider(false) hides it, for
		// example on the last row.
		divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
		
		return vi;
	}
	
	/**
	 * Two-line counterpart of makeRow1LineItem with the same tag, thumbnail, listener and divider
	 * handling, plus the R.id.subtitle text. With no image it pads the whole row instead of
	 * shifting the label.
	 */
	private static View makeRow2LineItem(Context context, String thumbnailUrl, Drawable defaultDrawable, String labelStr, String subtitle, int serial, 
			View.OnClickListener onClickListener, int layoutId, boolean showDivider) {
		View vi = View.inflate(context, layoutId, null);
		vi.setTag(serial);
		
		//get views
		TextView label = (TextView)vi.findViewById(R.id.title);
		label.setText(labelStr);
		TextView subtitleTV = (TextView) vi.findViewById(R.id.subtitle);
		subtitleTV.setText(subtitle);
		ImageView thumbnail = (ImageView) vi.findViewById(R.id.thumbnail);
		
		//-- populate thumbnail
		//make view invisible if neither thumbnail nor default drawable 
		if(thumbnailUrl == null && defaultDrawable == null) {
			// At density 2 this gives 20 px left and right and 10 px top and bottom. These values
			// replace the row's inflated padding rather than adding to it.
			int horizontalPadding = Util.dpToPixel(10);
			int verticalPadding = Util.dpToPixel(5);
			vi.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
			thumbnail.setVisibility(View.GONE);
		} else {
			thumbnail.setVisibility(View.VISIBLE);
			//--populate
			ImageUtil.PopulateImageView.with(thumbnail, thumbnailUrl).placeholder(defaultDrawable).run();
		}
		
		//set onclick
		if(onClickListener != null) {
			vi.setOnClickListener(onClickListener);
		}
		
		//divider
		View divider = vi.findViewById(R.id.divider);
		divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
		
		return vi;
	}
	
	/**
	 * Make an object consisting of a inflated section_header
	 */
	@Deprecated
	public static View makeSectionHeaderItem(Context context, int labelRes) {
		// Resolves the string resource through the builder and keeps the builder's defaults for
		// margin, padding, prefix and suffix.
		return ViewUtil.MakeSectionHeaderItem.with(context, labelRes).getView();
	}
	
	/**
	 * Inflates R.layout.section_header with no root, so the container that later receives the view
	 * supplies its final layout params.
	 */
	private static View makeSectionHeaderItem(Context context, String label, 
			int topMargin, int sidePadding, String themePrefix, String themeSuffix) {
		
	    View view = View.inflate(context, R.layout.section_header, null);
	    
	    styleSectionHeaderItem(context, label, topMargin, sidePadding, themePrefix, themeSuffix, view);

	    return view;
	}
	
	/**
	 * Each themed value is looked up by combining themePrefix, a base resource and themeSuffix, so
	 * one layout can be skinned per screen. Side padding is added to the view's existing padding,
	 * so styling the same view twice doubles it. The view must contain R.id.underline, and
	 * R.id.detail_item_title whenever a label is given.
	 */
	public static void styleSectionHeaderItem(Context context, String label,
			int topMargin, int sidePadding, String themePrefix,
			String themeSuffix, View view) {
		
		//spaces
		view.setPadding(
				view.getPaddingLeft() + sidePadding, 
				view.getPaddingTop(), 
				view.getPaddingRight() + sidePadding, 
				view.getPaddingBottom()
				);
	    
	    //bg
	    Reflect.setViewBackgroundDrawable(view, 
	    		Theme.DrawableBuilder.with(context)
	    			.prefix(themePrefix)
	    			.res(R.drawable.section_header_bg)
	    			.suffix(themeSuffix)
	    			.build()
	    		);
	    
	    // underline
	    View underlineV = view.findViewById(R.id.underline);
	    Integer underlineColor = GetColor.with(context)
	    	.prefix(themePrefix)
	    	.res(R.color.section_header_underlineColor)
	    	.suffix(themeSuffix)
	    	.getColor();
	    // Underline color and height use the same prefix and suffix lookup. The height float is
	    // truncated by intValue, so 2.7 px becomes 2 px. It is written straight into the existing
	    // layout params.
	    underlineV.setBackgroundColor(underlineColor);
	    //height -- for now, setup height in pixel
	    underlineV.getLayoutParams().height 
	    		= GetDimension.with(context)
	    			.prefix(themePrefix)
	    			.res(R.dimen.section_header_height)
	    			.suffix(themeSuffix)
	    			.getDimensionFloat().intValue();

	    // title, can be not specified
	    if(!TextUtils.isEmpty(label)) {
	    	// This block runs only for a non-empty label. A header without one keeps the layout's
	    	// title view as inflated and shows just the background and underline.
	    	TextView labelText = (TextView) view.findViewById(R.id.detail_item_title);
	    	
	    	//title topMargin
	    	((LinearLayout.LayoutParams)labelText.getLayoutParams()).topMargin = topMargin;
		    
		    //title textUppercase
		    Integer sectionHeaderTextUppercase = GetDimension.with(context)
		    		.prefix(themePrefix)
		    		.res(R.integer.section_header_textUppercase)
		    		.suffix(themeSuffix)
		    		.getDimensionInt();
		    // Uppercase is switched on only when the themed integer is exactly 1. Any other value
		    // leaves the inflated caps setting untouched.
		    if(sectionHeaderTextUppercase == 1) {
		    	labelText.setAllCaps(true);
		    }
	    	
	    	//title textStyle
	    	labelText.setTypeface(null, GetDimension.with(context)
	    		.prefix(themePrefix)
	    		.res(R.integer.section_header_textStyle)
	    		.suffix(themeSuffix)
	    		.getDimensionInt());
	    	//title color
	    	Integer titleColor = GetColor.with(context)
	    		.prefix(themePrefix)
	    		.res(R.color.section_header_textColor)
	    		.suffix(themeSuffix)
	    		.getColor();
	    	labelText.setTextColor(titleColor);
	    	//title gravity
	    	labelText.setGravity(
	    			GetDimension.with(context)
	    			.prefix(themePrefix)
	    			.res(R.integer.section_header_textGravity)
	    			.suffix(themeSuffix)
	    			.getDimensionInt()
	    			);
			//title textSize
	    	labelText.setTextSize(
	    			GetDimension.with(context)
	    	    		.prefix(themePrefix)
	    	    		.res(R.dimen.section_header_textSize)
	    	    		.suffix(themeSuffix)
	    	    		.getDimensionSp()
	    			);
	    	//title maxLines
	    	int maxLines = GetDimension.with(context)
	    	.prefix(themePrefix)
	    	.res(R.integer.section_header_maxLines)
	    	.suffix(themeSuffix)
	    	.getDimensionInt();
	    	//a negative value means no line limit
	    	if(maxLines < 0) {
	    		maxLines = Integer.MAX_VALUE;
	    	}
	    	// Only negative values become unlimited. A themed value of 0 is not negative and
	    	// reaches setMaxLines unchanged.
	    	labelText.setMaxLines(maxLines);
	    	//text
	    	labelText.setText(label);
	    }
	    
	    //list header should be non-clickable
	    view.setClickable(false);
	}

	/**
	 * Make an object consisting of a inflated list_header_2lines
	 */
	@Deprecated
	public static View makeListHeaderItem2Lines(Context context, String title, String subtitle) {
		 
	    // inflate header layout
	    View view = View.inflate(context, R.layout.list_header_2lines, null);
	 
	    // set title
	    TextView titleV = ((TextView) view.findViewById(R.id.title));
	    // Title and subtitle share this single themed color.
	    int colorHeader = Theme.getColor(context, R.color.row_list_header_textColor);
	    titleV.setTextColor(colorHeader);
	    titleV.setText(title);
	 
	    // set subtitle if it has one, or hide it
	    TextView subtitleV = (TextView) view.findViewById(R.id.subtitle);
	    // Only null hides the subtitle. An empty string leaves it visible with no text.
	    if (subtitle != null) {
	    	subtitleV.setTextColor(colorHeader);
	        subtitleV.setText(subtitle);
	        subtitleV.setVisibility(View.VISIBLE);
	    } else {
	        subtitleV.setVisibility(View.GONE);
	    }
	 
	    return view;
	}
	
	public static int parseHexaColor(@Nullable final String str){
		// With Color.BLACK as the default, the boxed result always has a value, so it can be
		// returned as int.
		return parseHexaColor(str, Color.BLACK);
	}
	
	@Nullable
	public static Integer parseHexaColor(@Nullable final String str, @Nullable final Integer defaultColor){
		Integer color = defaultColor;
		// Null, empty, or strings of five characters or fewer return defaultColor without parsing,
		// so a shorthand like "#FFF" never reaches Color.parseColor. A missing '#' is prepended,
		// so "FF0000" becomes "#FF0000".
		if(!TextUtils.isEmpty(str) && str.length() > 5) {
			String colorStr = str;
			if(!str.startsWith("#")) {
				colorStr = "#" + colorStr;
			}
			// Color.parseColor throws on an unknown format. The exception is logged and
			// defaultColor, possibly null, is returned.
			try {
				color = Color.parseColor(colorStr);
			} catch (Exception e) {
				Log.e(TAG, "parseHexaColor: " + colorStr, e);
			}
		}
		return color;
	}

	/**
	 * Set list style
	 */
	public static void applyListStyle(Activity activity, ListView listView, boolean resetBackground) {
		// When resetBackground is false the list keeps its current background, and only the
		// scrolling and divider attributes below are changed.
		if(resetBackground) {
			//set bg
			Reflect.setViewBackgroundDrawable(listView, 
					Theme.DrawableBuilder.with(activity)
						.res(R.color.default_main_bg)
						.build()
					);
		}
	    // A transparent cache color hint stops the list from painting a solid color behind rows
	    // while scrolling, so the themed background stays visible.
	    listView.setCacheColorHint(Color.TRANSPARENT);
	    // The fading edge length comes from an integer resource and is applied as a pixel length.
	    listView.setFadingEdgeLength(activity.getResources().getInteger(R.integer.listFadingEdgeLength));
	    listView.setFastScrollEnabled(true);
	    // The divider height is set in pixels, so it is one physical pixel on every density.
	    listView.setDividerHeight(1);
	}
	
	/**
	 * The display* helpers keep the builder's default of switching to the UI thread; the
	 * showCrouton* helpers below call withoutRunOnUiThread. Both only post the builder on the bus,
	 * and nothing is displayed until show is called with an activity.
	 */
	public static void displayInfoMsgOnUI(int msg) {
		displayMsgOnUI(msg, Style.INFO);
	}
	
	public static void displayInfoMsgOnUI(String msg) {
		displayMsgOnUI(msg, Style.INFO);
	}
	
	public static void displayGenericAlertMsgOnUI() {
		displayMsgOnUI(R.string.generic_error_msg, Style.ALERT);
	}
	
	public static void displayAlertMsgOnUI(int msg) {
		displayMsgOnUI(msg, Style.ALERT);
	}
	
	public static void displayAlertMsgOnUI(String msg) {
		displayMsgOnUI(msg, Style.ALERT);
	}
	
	public static void displayMsgOnUI(String msg, Style style) {
		CroutonBuilder.with(msg).withStyle(style).post();
	}
	
	/**
	 * @param msg string resource, the message to display
	 * @param style the crouton display style
	 */
	public static void displayMsgOnUI(int msg, Style style) {
		CroutonBuilder.with(msg).withStyle(style).post();
	}
	
	/**
	 * Same as displayAlertMsgOnUI except that whoever later calls show runs doShow on its own
	 * thread.
	 */
	public static void showCroutonAlert(int stringRes) {
		CroutonBuilder.with(stringRes).asAlert().withoutRunOnUiThread().post();
	}
	
	public static void showCroutonAlert(String string) {
		CroutonBuilder.with(string).asAlert().withoutRunOnUiThread().post();
	}
	
	public static void showCroutonInfo(int stringRes) {
		CroutonBuilder.with(stringRes).asInfo().withoutRunOnUiThread().post();
	}
	
	public static void showCroutonInfo(String string) {
		CroutonBuilder.with(string).asInfo().withoutRunOnUiThread().post();
	}
	
	/**
	 * Snackbars skip the bus: the builder is shown directly on the given activity, switching to
	 * the UI thread.
	 */
	public static void showSnackbarInfo(Activity activity, int stringRes) {
		SnackbarBuilder.with(stringRes).show(activity);
	}
	
	public static void showSnackbarInfo(Activity activity, String string) {
		SnackbarBuilder.with(string).show(activity);
	}
	
	@Deprecated
	public static void runOnUiThread(Activity activity, Runnable runnable) {
		// Kept as a thin delegate to Util.runOnUiThread.
		Util.runOnUiThread(activity, runnable);
	}
	
	/**
	 * Builder helping creating custom croutons
	 */
	public static class CroutonBuilder {	
		/**
		 * Each constructor sets only one message source. Wherever the text is used, mTextString
		 * wins when non-null; otherwise mTextResId is used.
		 */
		private int mTextResId;
		private String mTextString;
		
		/**
		 * When mStyleBuilder is non-null, doShow builds a style from it that replaces mStyle.
		 */
		protected Style mStyle;
		protected Style.Builder mStyleBuilder;
		
		/**
		 * True by default, so show defers doShow through Util.runOnUiThread. withoutRunOnUiThread
		 * makes show call doShow on the calling thread.
		 */
		private boolean mRunOnUiThread = true;
		private boolean mAsInfinite;
		
		/**
		 * Default container id for the crouton. A null set through withViewGroupId is reset to
		 * this id in doShow. A non-null mViewGroup always takes precedence over the id.
		 */
		private Integer mViewGroupId = R.id.crouton_place;
		private ViewGroup mViewGroup;
		private View mCustomView;
		
		private Integer mBackgroundColor;
		private Integer mTitleTextColor;
		private Integer mMessageTextColor;
		private String mTitle;
		private Drawable mIconDrawable;
		private String mIconUrl;
		
		private List<InteractiveNotifAction> mInteractiveActions;
		private Integer mInteractiveBtnTextColor;

		/**
		 * Created only by asInfinite. When it stays null the crouton keeps the library's
		 * configuration.
		 */
		private Configuration.Builder mConfigurationBuilder;

		/**
		 * Used only on the custom-view path, which in this class means infinite croutons. Without
		 * a listener a click dismisses all croutons.
		 */
		private View.OnClickListener mOnClickListener;
		
		/**
		 * Unique constructor
		 * @param textResId
		 */
		public CroutonBuilder(int textResId) {
			mTextResId = textResId;
		}
		
		/**
		 * Unique constructor
		 * @param textString
		 */
		public CroutonBuilder(String textString) {
			mTextString = textString;
		}
		
		/**
		 * Get a builder using an string resource, the message to display
		 */
		public static CroutonBuilder with(int textResId) {
			return new CroutonBuilder(textResId);
		}
		
		/**
		 * Get a builder using a string, the message to display
		 */
		public static CroutonBuilder with(String textString) {
			return new CroutonBuilder(textString);
		}
		
		/**
		 * Set the Crouton style
		 */
		public CroutonBuilder withStyle(Style style) {
			mStyle = style;
			return this;
		}
		
		public CroutonBuilder withViewGroup(ViewGroup viewGroup) {
			mViewGroup = viewGroup;
			return this;
		}
		
		public CroutonBuilder withViewGroupId(Integer viewGroupId) {
			this.mViewGroupId = viewGroupId;
			return this;
		}
		
		/**
		 * Set Crouton style to INFO
		 */
		public CroutonBuilder asInfo() {
			return withStyle(Style.INFO);
		}
		
		/**
		 * Set Crouton style to ALERT
		 */
		public CroutonBuilder asAlert() {
			return withStyle(Style.ALERT);
		}
		
		/**
		 * Set Crouton style to CONFIRM
		 */
		public CroutonBuilder asConfirm() {
			return withStyle(Style.CONFIRM);
		}
		
		/**
		 * Don't run on UI thread 
		 */
		public CroutonBuilder withoutRunOnUiThread() {
			this.mRunOnUiThread = false;
			return this;
		}
		
		public CroutonBuilder withBackgroundColor(Integer color) {
			this.mBackgroundColor = color;
			return this;
		}
		
		public CroutonBuilder withTitleTextColor(Integer color) {
			this.mTitleTextColor = color;
			return this;
		}
		
		public CroutonBuilder withMessageTextColor(Integer color) {
			this.mMessageTextColor = color;
			return this;
		}
		
		public CroutonBuilder withTitle(String title) {
			this.mTitle = title;
			return this;
		}
		
		public CroutonBuilder withIconUrl(String iconUrl) {
			mIconUrl = iconUrl;
			return this;
		}
		
		public CroutonBuilder withIconDrawable(Drawable drawable) {
			this.mIconDrawable = drawable;
			return this;
		}
		
		/**
		 * Add buttons to Crouton, used with {@link CroutonBuilder#asInfinite()}
		 */
		public CroutonBuilder withInteractiveActions(List<InteractiveNotifAction> interactiveActions) {
			this.mInteractiveActions = interactiveActions;
			return this;
		}
		
		/**
		 * Set text color of buttons added to Crouton, used with {@link CroutonBuilder#asInfinite()}
		 */
		public CroutonBuilder withInteractiveBtnTextColor(Integer color) {
			this.mInteractiveBtnTextColor = color;
			return this;
		}
		
		/**
		 * Sets an infinite duration and inflates the custom layout at once from
		 * Controller.getContext(). Icon, title, colors and actions are read only when doShow fills
		 * the view, so those setters may come before or after this call. Calling it again inflates
		 * a fresh view.
		 */
		public CroutonBuilder asInfinite() {
			if(mConfigurationBuilder == null) {
				mConfigurationBuilder = new Configuration.Builder();
			}
			mConfigurationBuilder.setDuration(Configuration.DURATION_INFINITE);
			mCustomView = View.inflate(Controller.getContext(), R.layout.infinite_crouton, null);
			mAsInfinite = true;
			return this;
		}
		
		public CroutonBuilder withOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
			return this;
		}
		
		/**
		 * Post a CroutonBuilder Event
		 */
		public void post() {
			// The whole configured builder is handed to BusProvider. post itself creates no
			// crouton.
			BusProvider.post(this);
		}
		
		/**
		 * Show the crouton
		 */
		public void show(final Activity activity) {
			// The activity is captured by the runnable and used later on the UI thread.
			if(mRunOnUiThread) {
				Util.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						doShow(activity);
					}
				});
			} else {
				doShow(activity);
			}
		}
		
		/**
		 * The steps run in order: choose the container, cancel existing croutons so the new one
		 * replaces them, fill the infinite view if needed, create the crouton, apply any
		 * configuration, then show it.
		 */
		private void doShow(final Activity activity) {
			/*
			 * Show the crouton inside the dialog fragment when one is displayed
			 */
			FragmentActivity fragmentAct = (FragmentActivity) activity;
			DialogFragment dialogFragment = (DialogFragment) fragmentAct.getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_WITH_CROUTON);
			if(dialogFragment != null) {
				Dialog dialog = dialogFragment.getDialog();
				if(dialog != null) {
					// The dialog's crouton place overrides even a group passed through
					// withViewGroup, and it is stored in mViewGroup for later shows of this
					// builder.
					ViewGroup dialogCroutonPlace = (ViewGroup) dialog.findViewById(R.id.dialog_crouton_place);
					if(dialogCroutonPlace != null) {
						mViewGroup = dialogCroutonPlace;
					}
				}
			}
			Crouton.cancelAllCroutons();
			//crouton will be shown over a view with this id
			if(mViewGroupId == null) {
				mViewGroupId = R.id.crouton_place;
			}
			if(mAsInfinite) {
				initInfiniteCustomView();
			}
			
			Crouton crouton;
			
			//use a custom View
			if(mCustomView != null) {
				mCustomView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(mOnClickListener != null) {
							mOnClickListener.onClick(v);
						} else {
							Crouton.cancelAllCroutons();
						}
					}
				});
				
				// An explicit container view wins over the container id.
				if(mViewGroup != null) {
					crouton = Crouton.make(activity, mCustomView, mViewGroup);
				} else {
					crouton = Crouton.make(activity, mCustomView, mViewGroupId);
				}
			} else {
				/*
				 * Use a builder
				 * */
				if(mStyleBuilder != null) {
					// The text string is preferred over the resource in both container branches
					// below.
					mStyle = mStyleBuilder.build();
				}
				if(mViewGroup != null) {
					if(mTextString != null) {
						crouton = Crouton.makeText(activity, mTextString, mStyle, mViewGroup);
					} else {
						crouton = Crouton.makeText(activity, mTextResId, mStyle, mViewGroup);
					}
				} else if(mTextString != null) {
					crouton = Crouton.makeText(activity, mTextString, mStyle, mViewGroupId);
				} else {
					crouton = Crouton.makeText(activity, mTextResId, mStyle, mViewGroupId);
				}
			}
			
			// Only asInfinite() creates the configuration builder, so only
			// infinite croutons get a custom configuration.
			if(mConfigurationBuilder != null) {
				crouton.setConfiguration(mConfigurationBuilder.build());
			}
			//show crouton
			crouton.show();
		}
		
		/**
		 * Fills the inflated infinite layout from the builder's fields. Each view is found by id
		 * in mCustomView and must exist there.
		 */
		private void initInfiniteCustomView() {
			//-- icon
			ImageView iconIV = (ImageView) mCustomView.findViewById(R.id.infinite_crouton_icon);
			// The icon is hidden only when there is neither a drawable nor a non-empty URL.
			// Otherwise PopulateImageView gets the URL with the drawable as placeholder.
			if(mIconDrawable == null && TextUtils.isEmpty(mIconUrl)) {
				iconIV.setVisibility(View.GONE);
			} else {
				ImageUtil.PopulateImageView.with(iconIV, mIconUrl).placeholder(mIconDrawable).run();
			}
			
			//-- title
			TextView titleTV = (TextView) mCustomView.findViewById(R.id.infinite_crouton_title);
			// A null title hides the title view. Its color is still set when a title color is
			// given.
			if(mTitle != null) {
				titleTV.setText(mTitle);
			} else {
				titleTV.setVisibility(View.GONE);
			}
			if(mTitleTextColor != null) {
				titleTV.setTextColor(mTitleTextColor);
			}
			
			//-- message
			TextView messageTV = (TextView) mCustomView.findViewById(R.id.infinite_crouton_message);
			if(mTextString != null) {
				messageTV.setText(mTextString);
			} else {
				messageTV.setText(mTextResId);
			}
			if(mMessageTextColor != null) {
				messageTV.setTextColor(mMessageTextColor);
			}
			
			//-- close btn
			ImageButton closeBtn = (ImageButton) mCustomView.findViewById(R.id.infinite_crouton_close);
			Util.touchDelegate(closeBtn, 40);
			// The close button always cancels every crouton, whatever mOnClickListener does.
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Crouton.cancelAllCroutons();
				}
			});
			// The button's background drawable is what gets tinted, using the title color. A color
			// of 0 leaves it as is, because tintDrawableWithColor skips 0.
			if(mTitleTextColor != null) {
				Drawable icCloseBtn = closeBtn.getBackground();
				tintDrawableWithColor(icCloseBtn, mTitleTextColor);
			}
			
			//-- background
			if(mBackgroundColor != null) {
				mCustomView.setBackgroundColor(mBackgroundColor);
			}
			
			//-- interactive buttons
			if(mInteractiveActions != null && !mInteractiveActions.isEmpty()) {
				LinearLayout btnsContainer = (LinearLayout) mCustomView.findViewById(R.id.infinite_crouton_buttons_container);
				btnsContainer.setVisibility(View.VISIBLE);
				for(InteractiveNotifAction interactiveAction: mInteractiveActions) {
					TextView b = (TextView) LayoutInflater.from(Controller.getContext()).inflate(R.layout.infinite_crouton_interactive_btn, btnsContainer, false);
					b.setText(interactiveAction.getTitle());
					if(mInteractiveBtnTextColor != null) {
						b.setTextColor(mInteractiveBtnTextColor);
					}
					b.setOnClickListener(interactiveAction.getOnClickListener());
					btnsContainer.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}
	
	/**
	 * Builder helping call {@link ViewUtil#makeSectionHeaderItem}
	 */
	public static class MakeSectionHeaderItem {
		private Context mContext;
		private String mTitle;
		private int mSidePadding;
		private String mThemePrefix = "";
		private String mThemeSuffix = "";
		private int mTopMargin;
		
		/**
		 * Side padding and top margin default to 0 until set.
		 */
		private MakeSectionHeaderItem(Context c, String title) {
			mContext = c;
			mTitle = title;
		}
		
		public static MakeSectionHeaderItem with(Context c, String title) {
			return new MakeSectionHeaderItem(c, title);
		}
		
		public static MakeSectionHeaderItem with(Context c, int titleRes) {
			return new MakeSectionHeaderItem(c, c.getString(titleRes));
		}

		public MakeSectionHeaderItem sidePadding(int sidePadding) {
			this.mSidePadding = sidePadding;
			return this;
		}
		
		public MakeSectionHeaderItem topMargin(int topMargin) {
			this.mTopMargin = topMargin;
			return this;
		}
		
		public MakeSectionHeaderItem prefix(String prefix) {
			this.mThemePrefix = prefix;
			return this;
		}
		
		public MakeSectionHeaderItem suffix(String suffix) {
			this.mThemeSuffix = suffix;
			return this;
		}
		
		/**
		 * Builds a plain inflated section header from the collected values.
		 */
		public View getView() {
			return ViewUtil.makeSectionHeaderItem(mContext, mTitle, mTopMargin, mSidePadding, mThemePrefix, mThemeSuffix);
		}
		
		/**
		 * Builds a HeaderView from the same values; mTopMargin is not passed on.
		 */
		public HeaderView getHeader() {
			return new HeaderView(mContext, mTitle, mSidePadding, mThemePrefix, mThemeSuffix);
		}
	}
	
	/**
	 * Builder helping call {@link ViewUtil#makeRow1LineItem} and {@link ViewUtil#makeRow2LineItem}
	 *
	 */
	public static class MakeRowItem {
		/**
		 * mLayoutRes 0 lets getView pick the layout by subtitle. mSerial defaults to 0, and
		 * mShowDivider defaults to true.
		 */
		private Context mContext;
		private String mTitle;
		private String mSubTitle;
		private Drawable mThumbnailDefaultDrawable;
		private String mThumbnailUrl;
		private int mSerial;
		private int mLayoutRes;
		private View.OnClickListener mOnClickListener;
		private boolean mShowDivider = true;
		
		private MakeRowItem(Context c, String title) {
			mContext = c;
			mTitle = title;
		}
		
		public static MakeRowItem with(Context c, String title) {
			return new MakeRowItem(c, title);
		}
		
		public static MakeRowItem with(Context c, int titleRes) {
			return new MakeRowItem(c, c.getString(titleRes));
		}

		public MakeRowItem setSubtitle(String subTitle) {
			mSubTitle = subTitle;
			return this;
		}
		
		public MakeRowItem setThumbnailUrl(String thumbnailUrl) {
			mThumbnailUrl = thumbnailUrl;
			return this;
		}
		
		public MakeRowItem setOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
			return this;
		}
		
		public MakeRowItem setThumbnailDefault(Drawable drawable) {
			mThumbnailDefaultDrawable = drawable;
			return this;
		}
		
		/**
		 * With a null context this call leaves the default drawable unchanged.
		 */
		public MakeRowItem setThumbnailDefault(int resId) {
			if(mContext != null) {
				mThumbnailDefaultDrawable = mContext.getResources().getDrawable(resId);
			}
			return this;
		}
		
		public MakeRowItem setSerial(int serial) {
			mSerial = serial;
			return this;
		}
		
		public MakeRowItem setLayout(int layoutId) {
			mLayoutRes = layoutId;
			return this;
		}
		
		public MakeRowItem setShowDivider(boolean showDivider) {
			this.mShowDivider = showDivider;
			return this;
		}
		
		/**
		 * An empty or null subtitle gives a one-line row. For example, subtitle "Room 4" with no
		 * layout set uses row_2lines. Because the chosen default is stored back into mLayoutRes, a
		 * second getView on the same builder reuses that layout even if the subtitle changed.
		 */
		public View getView() {
			View view;
			//no subtitle: create a 1line row view
			if(TextUtils.isEmpty(mSubTitle)) {
				if(mLayoutRes == 0) {
					mLayoutRes = R.layout.row_1line;
				}
				view = ViewUtil.makeRow1LineItem(mContext, mThumbnailUrl, mThumbnailDefaultDrawable, mTitle, mSerial, mOnClickListener, mLayoutRes, mShowDivider);
			} else {//subtitle provided: create a 2lines row view
				if(mLayoutRes == 0) {
					mLayoutRes = R.layout.row_2lines;
				}
				view = ViewUtil.makeRow2LineItem(mContext, mThumbnailUrl, mThumbnailDefaultDrawable, mTitle, mSubTitle, mSerial, mOnClickListener, mLayoutRes, mShowDivider);
			}
			return view;
		}
	}

	/**
	 * The button's tag holds the state: true means the full text is shown, false means the first
	 * numChars characters plus "...". For example, numChars 10 and a 25-character text start as 10
	 * characters plus "..." with the button visible.
	 */
	@Deprecated
	public static View makeExpandableTextView(Context context, final String text, final int numChars) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.expandable_text, null, false);
		final View button = view.findViewById(R.id.expandBtn);
		final TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setVisibility(View.VISIBLE);
		
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final TextView showMore = (TextView) button.findViewById(R.id.label);
				final ImageView showMoreArror = (ImageView) button.findViewById(R.id.image);
				// The clicked view is the button itself, so its tag is the state set below or by
				// the previous click, and each click flips it.
				final boolean isContracted = (Boolean) view.getTag();
				
				if (isContracted) {
					view.setTag(false);
					text1.setText(text.substring(0, numChars) + "...");
					button.setVisibility(View.VISIBLE);
					showMore.setText(R.string.show_more);
					showMoreArror.setImageResource(R.drawable.showall_downarrow);
				} else {
					view.setTag(true);
					text1.setText(text);
					showMore.setText(R.string.show_less);
					showMoreArror.setImageResource(R.drawable.showall_uparrow);
				}
			}
		};
		
		// A text of exactly numChars characters counts as short: it is shown in full and the
		// button is hidden.
		if (text.length() > numChars) {
			button.setTag(false);
			text1.setText(text.substring(0, numChars) + "...");
			button.setVisibility(View.VISIBLE);
		} else {
			button.setTag(true);
			text1.setText(text);
			button.setVisibility(View.GONE);
		}
		
		button.setOnClickListener(clickListener);
		return view;
	}	
	
	public static View makeDescriptionShowMoreView(Context context, final String description) {
		return makeDescriptionShowMoreView(context, description, getMaxDescrLines());
	}
	
	/**
	 * The limit is read from Settings on every call, falling back to MAX_DESCR_LINES.
	 */
	private static int getMaxDescrLines() {
		return Settings.getInt("CONFIG_description_show_more_max_lines", MAX_DESCR_LINES);
	}
	
	public static View makeDescriptionShowMoreView(Context context, final String description,  final int maxLines) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated with no root, so the caller's container supplies layout params.
		View descriptionShowMoreView = inflater.inflate(R.layout.description_show_more, null);
		populateDescriptionShowMoreView(descriptionShowMoreView, description, maxLines);
		return descriptionShowMoreView;
	}
	
	public static void populateDescriptionShowMoreView(View descriptionShowMoreView, final String description) {
		populateDescriptionShowMoreView(descriptionShowMoreView, description, getMaxDescrLines());
	}
	
	/**
	 * The description view's tag is true while collapsed to maxLines. The expand control's
	 * visibility is decided only once the text has been laid out, through a one-shot pre-draw
	 * listener.
	 */
	public static void populateDescriptionShowMoreView(View descriptionShowMoreView, final String description, final int maxLines) {
		//Show more/less label
		final TextView showMoreLabel = (TextView) descriptionShowMoreView.findViewById(R.id.label);
		showMoreLabel.setText(R.string.show_more);
		
		final View expandDescriptionView = descriptionShowMoreView.findViewById(R.id.expandDescriptionBtn);
		final TextView descriptionTV = (TextView) descriptionShowMoreView.findViewById(R.id.descriptionText);
		descriptionTV.setVisibility(View.VISIBLE);
		descriptionTV.setMaxLines(maxLines);
		descriptionTV.setTag(true);
		descriptionTV.setBackgroundResource(R.color.transparent);
		
		//Get extra text space
		descriptionTV.setLineSpacing(GetDimension.with(descriptionTV.getContext()).res(R.dimen.line_space_extra_description).getDimensionFloat(), 1);
		// setDescriptionText decides between plain text and HTML with in-app link spans.
		setDescriptionText(description, descriptionTV);
		
		final View.OnClickListener expandDescriptionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ImageView arrowRight = (ImageView) expandDescriptionView.findViewById(R.id.image);
				final TextView expandTextView = (TextView) expandDescriptionView.findViewById(R.id.label);
				final Boolean isCollapsed = (Boolean) descriptionTV.getTag();
				
				// Expanding lifts the limit to Integer.MAX_VALUE and collapsing restores maxLines.
				// The tag is then flipped so the next click does the opposite.
				if (isCollapsed) {
					descriptionTV.setMaxLines(Integer.MAX_VALUE);
					arrowRight.setImageResource(R.drawable.showall_uparrow);
					expandTextView.setText(R.string.show_less);
				} else {
					descriptionTV.setMaxLines(maxLines);
					arrowRight.setImageResource(R.drawable.showall_downarrow);
					expandTextView.setText(R.string.show_more);
				}
				descriptionTV.setTag(!isCollapsed);//toggle state
			}
		};
		
		// If the view will be drawn, check if line count is higher than maxLines
		ViewTreeObserver viewTreeObserver = descriptionTV.getViewTreeObserver();
		if (viewTreeObserver != null) {
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	
				@Override
				public boolean onPreDraw() {
					// With maxLines 4, a description laid out in 6 lines shows the control reading
					// show more, while 4 or fewer lines hide it. The listener removes itself after
					// the first check, so later text changes are not re-evaluated. Returning true
					// lets the frame draw.
					if (descriptionTV.getLineCount() > maxLines) {
						// display
						expandDescriptionView.setVisibility(View.VISIBLE);
						ImageView arrowRight = (ImageView) expandDescriptionView.findViewById(R.id.image);
						TextView expandTextView = (TextView) expandDescriptionView.findViewById(R.id.label);
						arrowRight.setImageResource(R.drawable.showall_downarrow);
						expandTextView.setText(R.string.show_more);
						expandDescriptionView.setOnClickListener(expandDescriptionClickListener);
					} else {
						expandDescriptionView.setVisibility(View.GONE);
					}
					descriptionTV.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
	}
	
	/**
	 * Determine if the text needs to be parsed from Html or not
	 * and configure/apply {@link AzimovTagHandler}
	 * @param text
	 * @param textView
	 */
	public static void setDescriptionText(String text, TextView textView) {
		setDescriptionText(text, textView, false);
	}
	
	/**
	 * Determine if the text needs to be parsed from Html or not
	 * and configure/apply {@link AzimovTagHandler}
	 * @param text
	 * @param textView
	 * @param inDialog
	 */
	public static void setDescriptionText(String text, TextView textView, boolean inDialog) {
		// Text is treated as HTML only when it contains "<html>", "</p>" or "</a>". Otherwise it
		// is set as plain text, so "Hi <b>x</b>" shows its tags literally.
		if(!TextUtils.isEmpty(text) && (text.contains("<html>") || text.contains("</p>") || text.contains("</a>"))) {
			// replace tab by space
			text = text.replaceAll("\t", " ");
			// The right double quotation mark is turned into a straight quote before parsing.
			text = text.replaceAll("\u201d", "\"");
			textView.setText(Html.fromHtml(text, null, new AzimovTagHandler()));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// This cast relies on the text being held as a SpannableString once the link movement
			// method is set.
			SpannableString current = (SpannableString) textView.getText();
			URLSpan[] urls = current.getSpans(0, current.length(), URLSpan.class);
			// Each URLSpan is replaced by an InAppBrowserURLSpan over the same range, passing
			// inDialog and the view's context. Spans are removed and re-added one at a time while
			// iterating the array fetched beforehand.
			for (URLSpan span : urls) {
				int start = current.getSpanStart(span);
				int end = current.getSpanEnd(span);
				current.removeSpan(span);
				current.setSpan(new InAppBrowserURLSpan(span.getURL(), inDialog, textView.getContext()), start, end, 0);
			}
		} else {
			textView.setText(text);
		}
	}
	
	/**
	 * Make a simple list separator item
	 * STRATEGY : inflate listitem_separator layout
	 * @param context
	 * @return
	 */
	public static View makeListSeparatorItem(Context context) {
		return makeListSeparatorItem(context, true);
	}
	
	/**
	 * Make a simple list separator item
	 * STRATEGY : inflate listitem_separator layout
	 * @param context
	 * @return
	 */
	public static View makeListSeparatorItem(Context context, boolean margins) {
		// The default separator color is R.color.divider_line.
		int separatorColor = context.getResources().getColor(R.color.divider_line);
		return makeListSeparatorItem(context, separatorColor, margins);
	}
	
	/**
	 * Make a simple list separator item
	 * STRATEGY : inflate listitem_separator layout
	 * @param context
	 * @return
	 */
	public static View makeListSeparatorItem(Context context, int separatorColor, boolean margins) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View separator = inflater.inflate(R.layout.listitem_separator, null, false);
		View v = separator.findViewById(R.id.separator);
		v.setBackgroundColor(separatorColor);
		// With margins, the separator gets 4 dp above and below, for example 8 px at density 2.
		// This requires the separator's params to be LinearLayout.LayoutParams.
		if(margins) {
			int margin = Util.dpToPixel(4);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.setMargins(0, margin, 0, margin);
		}
		return separator;
	}
	
	/**
	 * Make object consisting of inflated details_header.xml with proper style applied
	 * STRATEGY : inflate layout and apply appropriate style
	 * @param context
	 * @return header
	 */
	public static View makeHeaderItem(Context context) {
		return makeHeaderItem(context, HeaderType.DEFAULT);
	}
	
	/**
	 * Make object consisting of the details header layout matching the given type, with proper style applied
	 * STRATEGY : inflate layout and apply appropriate style
	 * @param context
	 * @return header
	 */
	public static View makeHeaderItem(Context context, HeaderType headerType) {
		View header;
		int detailHeaderNameTextColorRes = R.color.section_header_textColor;
		int detailHeaderSubtitleTextColorRes = R.color.section_header_textColor;
		// WIDE and WIDE_XL share the wide layout. Any other value, including DEFAULT, gets
		// details_header. A null headerType throws NullPointerException at the switch.
		switch (headerType) {
		case WIDE:
		case WIDE_XL:
			header = View.inflate(context, R.layout.details_header_wide, null);
			break;
		case CENTERED:
			header = View.inflate(context, R.layout.details_header_centered, null);
			break;
		case DEFAULT:
		default:
			header = View.inflate(context, R.layout.details_header, null);
			break;
		}
		
		// Both text colors default to R.color.section_header_textColor.
		applyThemingOnHeaderView(context, header, "", "", detailHeaderNameTextColorRes, detailHeaderSubtitleTextColorRes);
		
		return header;
	}
	
	/**
	 * Each target view is looked up and styled only if the header layout contains it.
	 */
	public static void applyThemingOnHeaderView(Context context, View header, String prefix, String suffix, int defaultNameColorRes, int defaultSubtitleColorRes) {
		TextView categoryHeader = (TextView) header.findViewById(R.id.details_header_text_category);
		if (categoryHeader != null) {
			ViewGroup.LayoutParams categoryHeaderParams = categoryHeader.getLayoutParams();
			// The themed integer is treated as dp and applied to all four sides, for example 8
			// becomes 16 px at density 2. Layout params of any other type are left unchanged.
			int categoryMargin = Util.dpToPixel(Theme.getDimensionIntRes(R.integer.details_header_category_margin));
			if (categoryHeaderParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) categoryHeaderParams).setMargins(categoryMargin, categoryMargin, categoryMargin, categoryMargin);
			} else if (categoryHeaderParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) categoryHeaderParams).setMargins(categoryMargin, categoryMargin, categoryMargin, categoryMargin);
			}			
		}
		
		final TextView nameTV = (TextView) header.findViewById(R.id.header_name);
		if(nameTV != null) {
			// style title
			int detailHeaderNameTextColor = GetColor.with(context)
					.prefix(prefix)
					.suffix(suffix)
					.res(defaultNameColorRes)
					.getColor();
			nameTV.setTextColor(detailHeaderNameTextColor);
			
			int titleDimension = Theme.getDimensionIntRes(R.integer.details_header_title_textSize);
			// For example, a themed title size of 18 becomes 24 sp on a tablet.
			if(Util.isTablet()){
				titleDimension+=6;
			}
			nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleDimension);
		}
		
		final TextView subtitleTV = (TextView) header.findViewById(R.id.subtitle);
		if(subtitleTV != null) {
			//style subtitle if it has one
			if (Settings.getBoolean("CONFIG_show_details_header_subtitle", true)) {
				int detailHeaderSubtitleTextColor = GetColor.with(context)
						.prefix(prefix)
						.suffix(suffix)
						.res(defaultSubtitleColorRes)
						.getColor();
			    subtitleTV.setTextColor(detailHeaderSubtitleTextColor);
			    
			    int textSize = Theme.getDimensionIntRes(R.integer.details_header_subtitle_textSize);
				subtitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			} else {
				subtitleTV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * List view header with an empty View
	 * @param c
	 * @param height in dp
	 * @return
	 */
	public static View makeEmptyListViewItem(Context c, int height) {
		// AbsListView.LayoutParams are needed for a view placed inside a ListView. The height is
		// in dp, so 20 becomes 40 px at density 2.
		View emptyItem = new View(c);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPixel(height));
		emptyItem.setLayoutParams(params);
		return emptyItem;
	}
	
	/**
	 * Deltas are added to the current padding, and negative values shrink it; for example, a left
	 * padding of 8 plus 4 gives 12.
	 */
	public static void addPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top, view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
	}
	
	/**
	 * Changes the given params in place by the deltas. The view only picks this up at its next
	 * layout pass.
	 */
	public static void addMargin(ViewGroup.MarginLayoutParams margin, int left, int top, int right, int bottom) {
		margin.setMargins(margin.leftMargin + left, margin.topMargin + top, margin.rightMargin + right, margin.bottomMargin + bottom);
	}
	
	/**
	 * Tint a {@link Drawable} object with a specific color res
	 * @param tinted the {@link Drawable} to tint
	 * @param colorRes the color res
	 * @param c context
	 */
	public static void tintDrawableWithResourceColor(Context c, Drawable tinted, int colorRes) {
		int color = c.getResources().getColor(colorRes);
		tintDrawableWithColor(tinted, color);
	}
	
	/**
	 * Tint a {@link Drawable} object with a specific int based RGB color
	 * @param tinted the {@link Drawable} to tint
	 * @param color the color, 0 leaves the drawable untouched
	 */
	public static void tintDrawableWithColor(Drawable tinted, int color) {
		// A color of 0 leaves the drawable unchanged. MULTIPLY multiplies each channel by the
		// color, so white areas take the color and black areas stay black.
		if(color != 0) {
			tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
	}

	/**
	 * Placeholder kinds accepted by getPlaceholderDrawable. DETAILS_EVENT has no case of its own
	 * there and so gets the generic placeholder.
	 */
	public enum PLACEHOLDER_TYPE {
		GENERIC,
		EVENT,
		INDEX,
		VENUE,
		ATTENDEE,
		SPEAKER,
		EXHIBITOR,
		LEAD,
		DETAILS_EVENT
	}
	
	/**
	 * Return a Drawable placeholder based on provided PLACEHOLDER_TYPE 
	 * @param context
	 * @param type
	 */
	public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type) {
		return getPlaceholderDrawable(context, type, "");
	}
	
	/**
	 * Return a Drawable placeholder based on provided PLACEHOLDER_TYPE 
	 * @param context
	 * @param type
	 * @param prefix theme prefix
	 */
	public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type, String prefix) {
		Drawable d;
		// Each branch builds a themed drawable with the given prefix. SPEAKER and EXHIBITOR also
		// pass a name along with the index resource. A null type throws NullPointerException at
		// the switch.
		switch(type) {
		case EVENT:
			d = DrawableBuilder.with(context)
	    			.prefix(prefix)
	    			.res(R.drawable.placeholder_generic_event)
	    			.build();
			break;
		case INDEX:
			d = DrawableBuilder.with(context)
	    			.prefix(prefix)
	    			.res(R.drawable.placeholder_generic_index)
	    			.build();
			break;
		//lead and attendee share the attendee placeholder
		case LEAD:
		case ATTENDEE:
			d = DrawableBuilder.with(context)
	    			.prefix(prefix)
	    			.res(R.drawable.placeholder_generic_attendee)
	    			.build();
			break;
		case SPEAKER:
			d = DrawableBuilder.with(context)
					.prefix(prefix)
					.name("placeholder_generic_speaker")
					.res(R.drawable.placeholder_generic_index)
					.build();
			break;
		case EXHIBITOR:
			d = DrawableBuilder.with(context)
					.prefix(prefix)
					.name("placeholder_generic_exhibitor")
					.res(R.drawable.placeholder_generic_index)
					.build();
			break;
		case VENUE:
			d = DrawableBuilder.with(context)
	    			.prefix(prefix)
	    			.res(R.drawable.placeholder_generic_venue)
	    			.build();
			break;
		case GENERIC:
		default:
			d = DrawableBuilder.with(context)
	    			.prefix(prefix)
	    			.res(R.drawable.placeholder_generic)
	    			.build();
			break;
		}
		return d;
	}

	/**
	 * Expand a view from zero height to its measured height with an animation
	 * @param v
	 */
	public static void expand(final View v) {
		// as wide as its parent, as high as its content
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The view is measured at its parent's exact width with unlimited height, giving its
		// natural height. The parent must already be laid out, since an unmeasured parent reports
		// width 0.
		final int targetHeight = v.getMeasuredHeight();
		// The height is set to 0 before the view becomes visible, so the first frame does not show
		// it at full size.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the last frame the height goes back to WRAP_CONTENT, so later content changes
				// still resize the view.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework the animation changes the view's bounds.
				return true;
			}
		};
		// duration of one ms per dp of height
		animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		// Using the duration set above, a target height of 300 px at density 2 gives 150 ms.
		v.startAnimation(animation);
	}

	/**
	 * Set a View's text
	 * @param view
	 * @param text
	 */
	public static void setTvText(TextView view, String text) {
		// Same rule as setOrHideTextView: null or empty text hides the view.
		if(TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
	
	/**
	 * Set a View's text
	 * @param view
	 * @param textRes text res
	 * @param c
	 */
	public static void setTvTextRes(TextView view, int textRes, Context c) {
		// With a null context nothing changes. An empty string resource hides the view.
		if(c != null) {
			String text = c.getString(textRes);
			if(TextUtils.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setText(text);
			}
		}
	}
	
	/**
	 * Helper to add an alpha (fade in/out) animation
	 * @param view
	 * @param initialAlpha
	 * @param finalAlpha
	 * @param duration
	 */
	public static void addFadinAnim(ImageView view, float initialAlpha, float finalAlpha, long duration) {
		AlphaAnimation fadeIn = new AlphaAnimation(initialAlpha, finalAlpha);
	    fadeIn.setDuration(duration);
	    // fillAfter keeps the final alpha once the animation ends instead of snapping back.
	    fadeIn.setFillAfter(true);
	    view.startAnimation(fadeIn);
	}
	
	/**
	 * snackbar builder
	 */
	public static class SnackbarBuilder {
		private int mTextResId;
		private String mTextString;
		
		/**
		 * Package-visible; defaults to LENGTH_LONG until duration() changes it.
		 */
		int mDuration = Snackbar.LENGTH_LONG;

		public SnackbarBuilder(int textResId) {
			this.mTextResId = textResId;
		}

		public SnackbarBuilder(String textString) {
			this.mTextString = textString;
		}
		
		public static SnackbarBuilder with(int textResId) {
			return new SnackbarBuilder(textResId);
		}

		public static SnackbarBuilder with(String textString) {
			return new SnackbarBuilder(textString);
		}
		
		public SnackbarBuilder duration(int duration) {
			this.mDuration = duration;
			return this;
		}
		
		/**
		 * Show the snackbar
		 */
		public void show(final Activity activity) {
			// Unlike CroutonBuilder, there is no option to skip the UI-thread switch.
			Util.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					doShow(activity);
				}
			});
		}
		
		private void doShow(final Activity activity) {
			// The message resource is resolved through Controller.getContext(), not the activity.
			// The snackbar is anchored at the activity's content view.
			Context context = Controller.getContext();
			//message
			String message = mTextString != null ? mTextString : context.getString(mTextResId);
			//init snackbar
			View rootView = activity.findViewById(android.R.id.content);
			Snackbar snackbar = Snackbar.make(rootView, message, mDuration);
			//show it
			snackbar.show();
		}
	}
	
	public static void addActionBarTextAction(Menu menu, String text, final View.OnClickListener onClickListener) {
		// The text view becomes the item's action view, and SHOW_AS_ACTION_ALWAYS keeps the item
		// in the bar. The listener is set on the text view, because the action view takes the
		// item's place in the bar.
		MenuItem actionItem = menu.add(text);
		TextView titleTextView = new AzimovTextView(Controller.getContext(), Typeface.BOLD);
		int padding = Util.dpToPixel(6);
		titleTextView.setPadding(padding, padding, padding, padding);
		// 12 is in scaled pixels, the unit setTextSize(float) uses.
		titleTextView.setTextSize(12);
		titleTextView.setTextColor(Theme.getColor(Controller.getContext(), R.color.actionbar_textColor));
		// A resource id of 0 removes the text view's background.
		titleTextView.setBackgroundResource(0);
		titleTextView.setText(text);
		titleTextView.setOnClickListener(onClickListener);
		MenuItemCompat.setActionView(actionItem, titleTextView);
		MenuItemCompat.setShowAsAction(actionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * View lookup with runtime type checking.
	 */
	@Nullable
	public static View checkedViewById(@NonNull final ViewGroup group, int id, @Nullable
	Class<?> expected) {

		View result = group.findViewById(id);

		// A null expected class skips the type check. On a mismatch the error is logged with the
		// whole hierarchy of group attached, unless shouldLimitLogging suppresses it, and null is
		// returned. The caller then sees the same result as a missing view.
		if(result!=null && expected!=null && !expected.isInstance(result)) {
			final String msg = "Expected " + expected.getName() + " got " + result.getClass().getName() + " for " + group.getResources().getResourceEntryName(id);
			if (!com.pritelor.core.util.Log.shouldLimitLogging(group, msg, null)) {
				com.pritelor.core.util.Log.e(group, msg, new Throwable(getHierarchyString(group)));
			}
			result = null;
		}
		return result;
	}

	private static void logHierarchy(@NonNull final View view, @NonNull final StringBuffer sb, int indent) {
		// Depth-first, parent before children, one tab per level and one view.toString per line.
		for (int i=0; i<indent; i++) {
			sb.append("\t");
		}
		sb.append(view.toString());
		sb.append("\n");
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)view;
			final int childCount = g.getChildCount();
			for (int i=0; i<childCount; i++) {
				logHierarchy(g.getChildAt(i), sb, indent+1);
			}
		}
	}

	/**
	 * String for the entire view hierarchy, starting from {@code view}.
	 */
	@NonNull
	public static String getHierarchyString(@NonNull final View view) {
		// For example, a root with two children yields three lines, the children each indented by
		// one tab.
		StringBuffer sb = new StringBuffer();
		logHierarchy(view, sb, 0);
		return sb.toString();
	}

	/**
	 * Walks the view structure upward from {@code start}, until a {@link View} that is an instance of {@code clazz} is
	 * encountered (or {@code null} if none).
	 */
	@Nullable
	public static View getParentWithClass(@Nullable View start, @NonNull Class clazz) {

		final View result;
		while (true) {
			// The start view itself is checked first, so an instance of clazz is returned as is. A
			// null start returns null, as does a root whose parent is no View.
			if (start != null && !clazz.isInstance(start))
				start = start.getParent() instanceof View ? (View) start.getParent() : null;
			else {
				result = start;
				break;
			}
		}
		return result;
	}

	/**
	 * {@link Activity} from the context of {@code view}, or {@code null}.
	 */
	@Nullable
	public static Activity getActivity(@Nullable final View view) {

		final Activity result;
		// Only a context that is itself an Activity is returned. A wrapping context such as a
		// ContextThemeWrapper gives null, because nothing is unwrapped.
		if (view != null) {

			final Context c = view.getContext();
			if (c instanceof Activity)
				result = (Activity)c;
			else
				result = null;
		}
		else
			result = null;
		return result;
	}
}
