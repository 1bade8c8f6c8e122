package com.selbero.azimov.pojo;

import android.view.View;

/**
 * One action button of an in-app notification (an infinite crouton): its label and what a tap
 * does.
 */
public class InteractiveNotifAction {

    private final CharSequence mTitle;
    private final View.OnClickListener mOnClickListener;

    public InteractiveNotifAction(CharSequence title, View.OnClickListener onClickListener) {
        mTitle = title;
        mOnClickListener = onClickListener;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
