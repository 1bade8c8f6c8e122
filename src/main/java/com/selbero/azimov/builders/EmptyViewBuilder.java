/*
 * Each setter stores one value and returns the same builder, so calls chain in any order, and only
 * build() touches views. withEmptyView must be called before build(), which uses the EmptyView's
 * context to inflate view_empty and then appends the result as a child. The string-resource
 * setters resolve their text through the app context at once, not at build time.
 */
package com.selbero.azimov.builders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Fills the default state of an EmptyView (layout view_empty): a picture, a title, a subtitle
 * and one button; loginEnabled makes the button a login button. What is not given is hidden.
 */
public class EmptyViewBuilder {

    private String mTitle;
    private String mSubtitle;
    private Drawable mPicture;
    private View.OnClickListener mButtonListener;
    private int mButtonTextRes;
    private EmptyView mEmptyView;

    /**
     * The activity must be a FragmentActivity. The cast happens only when the button is clicked.
     */
    public EmptyViewBuilder loginEnabled(final Activity activity) {
        return withButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendeeApi.getInstance().login((FragmentActivity) activity, null);
            }
        }, R.string.login);
    }

    public EmptyViewBuilder title(String title) {
        mTitle = title;
        return this;
    }

    public EmptyViewBuilder title(int titleRes) {
        return title(Controller.getContext().getString(titleRes));
    }

    public EmptyViewBuilder subtitle(int subtitleRes) {
        mSubtitle = Controller.getContext().getString(subtitleRes);
        return this;
    }

    public EmptyViewBuilder picture(Drawable picture) {
        mPicture = picture;
        return this;
    }

    /**
     * A later call replaces an earlier one, including the login button set by loginEnabled.
     */
    public EmptyViewBuilder withButton(View.OnClickListener listener, int textRes) {
        mButtonListener = listener;
        mButtonTextRes = textRes;
        return this;
    }

    public EmptyViewBuilder withEmptyView(EmptyView emptyView) {
        mEmptyView = emptyView;
        return this;
    }

    /**
     * Puts the filled view in the EmptyView as its default state.
     */
    public EmptyView build() {
        // Inflated with attachToRoot false, so it takes the EmptyView's layout params without
        // being added. addView below adds it exactly once.
        View view = LayoutInflater.from(mEmptyView.getContext()).inflate(R.layout.view_empty, mEmptyView, false);
        ViewUtil.setOrHideTextView((TextView) view.findViewById(R.id.empty_title), mTitle);
        ViewUtil.setOrHideTextView((TextView) view.findViewById(R.id.empty_subtitle), mSubtitle);
        ImageView picture = (ImageView) view.findViewById(R.id.empty_picture);
        // A null picture clears the image and the line below hides the view.
        picture.setImageDrawable(mPicture);
        picture.setVisibility(ViewUtil.getVisibility(mPicture != null));
        Button button = (Button) view.findViewById(R.id.btn_utility);
        button.setVisibility(ViewUtil.getVisibility(mButtonListener != null));
        if (mButtonListener != null) {
            // The text resource is read only when a listener is set, so an unset textRes of 0 is
            // never used.
            button.setText(mButtonTextRes);
            button.setOnClickListener(mButtonListener);
        }
        // Each call to build appends another child, so building twice leaves two copies in the
        // EmptyView.
        mEmptyView.addView(view);
        return mEmptyView;
    }
}
