package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView; the int constructor sets a typeface style (Typeface.NORMAL, BOLD, ITALIC,
 * BOLD_ITALIC) on the current font.
 */
public class AzimovTextView extends TextView {

    public AzimovTextView(Context context) {
        super(context);
    }

    public AzimovTextView(Context context, int typefaceStyle) {
        super(context);
        setTypeface(getTypeface(), typefaceStyle);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
