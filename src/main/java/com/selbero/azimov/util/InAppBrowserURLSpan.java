package com.selbero.azimov.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a description that opens its URL in the app's own browser (in a dialog when the text
 * itself is shown in a dialog) instead of handing it to another app.
 */
public class InAppBrowserURLSpan extends URLSpan {

    private final boolean mInDialog;
    private final Context mContext;

    public InAppBrowserURLSpan(String url, boolean inDialog, Context context) {
        super(url);
        mInDialog = inDialog;
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Context context = mContext != null ? mContext : widget.getContext();
        Util.OpenWebSite site = Util.OpenWebSite.with(context, getURL());
        if (mInDialog) {
            site.openAsDialog();
        }
        site.open();
    }
}
