package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's ImageView, used in layouts for thumbnails that are loaded from a URL.
 */
public class AzimovImageView extends ImageView {

    public AzimovImageView(Context context) {
        super(context);
    }

    public AzimovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
