package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritelor.core.model.Product;
import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteChange;
import com.squareup.otto.Subscribe;

/**
 * The favorite button of a row or a details screen: a coloured separator bar and the icon of the
 * object's favorite. The product's favorite factory decides how it looks and what a click does;
 * it redraws itself when the object's favorite changes.
 */
public class FavoriteView extends LinearLayout {

    private static final int SEPARATOR_WIDTH_DP = 4;
    private static final int ICON_PADDING_DP = 8;

    private final View mSeparator;
    private final ImageView mIcon;

    private DataObject mObject;
    private String mAnalyticsPage;
    private Activity mActivity;
    private Favorite mFavorite;
    private boolean mRegistered;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mSeparator = new View(context);
        mSeparator.setVisibility(GONE);
        addView(mSeparator, new LayoutParams(dp(SEPARATOR_WIDTH_DP), LayoutParams.MATCH_PARENT));

        mIcon = new ImageView(context);
        int padding = dp(ICON_PADDING_DP);
        mIcon.setPadding(padding, padding, padding, padding);
        mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the favorite of the given object.
     *
     * @param analyticsPage the screen the button is on, for analytics ("" when none)
     * @param activity      the screen's activity; clicks work only in a FragmentActivity
     */
    public void initFavoriteViewWith(DataObject object, String analyticsPage, Activity activity) {
        mObject = object;
        mAnalyticsPage = analyticsPage;
        mActivity = activity;
        mSeparator.setVisibility(GONE);
        refresh();
    }

    /**
     * Reads the object's favorite again and redraws the button.
     */
    public void refresh() {
        mFavorite = getFavoriteFactory().getFavorite(mObject);

        if (!mFavorite.isVisible()) {
            mIcon.setVisibility(GONE);
            setOnClickListener(null);
            setClickable(false);
            return;
        }

        mIcon.setVisibility(VISIBLE);
        mIcon.setImageDrawable(mFavorite.getIcon(getContext()));

        OnClickListener onClick = mActivity instanceof FragmentActivity
                ? mFavorite.getOnClick((FragmentActivity) mActivity, this) : null;
        setOnClickListener(onClick);
        setClickable(onClick != null);
    }

    /**
     * Shows the separator bar in the given colour.
     */
    public void setSeparatorColor(int color) {
        mSeparator.setBackgroundColor(color);
        mSeparator.setVisibility(VISIBLE);
    }

    public Favorite getFavorite() {
        return mFavorite;
    }

    public String getAnalyticsPage() {
        return mAnalyticsPage;
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChange change) {
        if (mObject != null && change.concerns(mObject)) {
            refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mRegistered) {
            BusProvider.getInstance().register(this);
            mRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRegistered) {
            BusProvider.getInstance().unregister(this);
            mRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private IFavoriteFactory getFavoriteFactory() {
        Product product = Product.getInstance();
        return product != null ? product.getFavoriteFactory() : new DefaultFavoriteFactory();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
