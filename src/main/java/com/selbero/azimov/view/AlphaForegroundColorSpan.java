/*
 * Scales the colour's own alpha by mAlpha each time it is read; updateDrawState goes through
 * getForegroundColor, so drawn text gets the scaled colour.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A text colour whose opacity can be set (0 transparent, 1 opaque), for titles that fade in.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public int getForegroundColor() {
        int color = super.getForegroundColor();
        // With an opaque colour (alpha 255) and mAlpha 0.5, the alpha becomes (int) 127.5 = 127.
        return Color.argb((int) (mAlpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(getForegroundColor());
    }
}
