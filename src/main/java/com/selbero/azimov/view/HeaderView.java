/*
 * Builds a vertical section header by inflating a merge layout into itself, then reading themed
 * values for a key prefix and suffix and applying them to the header, its title and its underline.
 * The values cover the background drawable, underline color and height, uppercase flag, typeface
 * style, text color, gravity and max lines. The constructor must look up the title and underline
 * before calling styleSectionHeaderItem, which uses both. That method may be called again later,
 * but each call adds its padding on top of the padding already set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ViewUtil;

/**
 * Themed section header with a title and an underline
 */
public class HeaderView extends LinearLayout {
	private TextView txtTitle;
	private View mInflatedView;
	private final View mUnderline;
	private Context mContext;

	public HeaderView(final Context context, final String text, int padding,
			String pkeyPrefix, String pkeyPrefixSuffix) {
		super(context);
		mContext = context;
		
		LayoutInflater vi = LayoutInflater.from(mContext);
		this.setOrientation(LinearLayout.VERTICAL);

		// With a root and attachToRoot true, the inflater returns the root, so mInflatedView is
		// this layout itself and later padding and background apply to the whole header.
		mInflatedView = vi.inflate(R.layout.section_header_merge, this, true);
		txtTitle = (TextView) mInflatedView.findViewById(R.id.detail_item_title);
		mUnderline = mInflatedView.findViewById(R.id.underline);

		styleSectionHeaderItem(text, padding, pkeyPrefix, pkeyPrefixSuffix);
	}

	public void showUnderline(boolean show){
		mUnderline.setVisibility(ViewUtil.getVisibility(show));
	}
	
	/**
	 * Padding is added to the current left and right padding rather than replacing it: with a left
	 * padding of 8 and padding 4 the result is 12, and a second call with 4 gives 16.
	 */
	public void styleSectionHeaderItem(String text, int padding,
			String pkeyPrefix, String pkeyPrefixSuffix) {

		// xml section header bg
		mInflatedView.setPadding(mInflatedView.getPaddingLeft() + padding,
				mInflatedView.getPaddingTop(), mInflatedView.getPaddingRight()
						+ padding, mInflatedView.getPaddingBottom());
		
		Reflect.setViewBackgroundDrawable(
				mInflatedView,
				Theme.DrawableBuilder.with(mContext)
						.prefix(pkeyPrefix)
						.res(R.drawable.section_header_bg)
						.suffix(pkeyPrefixSuffix).build());
		// underline color
		Integer color = Theme.GetColor.with(mContext).prefix(pkeyPrefix)
				.res(R.color.section_header_underlineColor)
				.suffix(pkeyPrefixSuffix).getColor();

		// A null themed color leaves the underline color from the layout unchanged.
		if (color != null)
			mUnderline.setBackgroundColor(color);

		// underline height
		mUnderline.getLayoutParams().height = Theme.GetDimension.with(mContext)
				.prefix(pkeyPrefix).res(R.dimen.section_header_height)
				.suffix(pkeyPrefixSuffix).getDimensionFloat().intValue();

		//Uppercase
		Integer uppercase = Theme.GetDimension.with(mContext).prefix(pkeyPrefix)
				.res(R.integer.section_header_textUppercase)
				.suffix(pkeyPrefixSuffix).getDimensionInt();

		// Only a themed value of exactly 1 uppercases the title; any other value keeps the text as
		// passed.
		if (uppercase == 1)
			text = text.toUpperCase();

		//Text style
		Integer style = Theme.GetDimension.with(mContext).prefix(pkeyPrefix)
				.res(R.integer.section_header_textStyle)
				.suffix(pkeyPrefixSuffix).getDimensionInt();

		// The style integer goes straight to setTypeface, so theme values follow the Typeface
		// style constants, for example 1 for bold.
		txtTitle.setTypeface(null, style);

		// text color
		Integer textColor = Theme.GetColor.with(mContext).prefix(pkeyPrefix)
				.res(R.color.section_header_textColor)
				.suffix(pkeyPrefixSuffix).getColor();

		if (textColor != null)
			txtTitle.setTextColor(textColor);

		//gravity
		Integer gravity = Theme.GetDimension.with(mContext).prefix(pkeyPrefix)
				.res(R.integer.section_header_textGravity)
				.suffix(pkeyPrefixSuffix).getDimensionInt();

		txtTitle.setGravity(gravity);

		//max lines
		Integer maxLines = Theme.GetDimension.with(mContext).prefix(pkeyPrefix)
				.res(R.integer.section_header_maxLines)
				.suffix(pkeyPrefixSuffix).getDimensionInt();

		// A negative theme value means no line limit: -1 becomes Integer.MAX_VALUE, while 2 limits
		// the title to two lines.
		txtTitle.setMaxLines(maxLines < 0 ? Integer.MAX_VALUE : maxLines);
		txtTitle.setText(text);

		// The header is neither clickable nor focusable, so it is not a touch or focus target of
		// its own.
		mInflatedView.setClickable(false);
		mInflatedView.setFocusable(false);
	}
}
