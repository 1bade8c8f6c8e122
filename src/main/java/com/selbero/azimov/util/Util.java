package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;

import java.util.UUID;

/**
 * General helpers: classes named by settings, the app's version, the main thread, dp and pixel
 * conversions, e-mail and web pages.
 */
public class Util {

    private static final String TAG = "Util";

    private Util() {
    }

    // --- classes by name

    /**
     * The class of that name, or null when there is none. A name without a package is also
     * looked up in the app's package.
     */
    public static Class getClassFromString(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        String name = className.trim();
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Context context = Controller.getContext();
            if (context != null && name.indexOf('.') < 0) {
                try {
                    return Class.forName(context.getPackageName() + "." + name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            Log.w(TAG, "No class " + className);
            return null;
        }
    }

    /**
     * The class named by the setting, or defaultClass when the setting is empty or names no class.
     */
    public static Class<?> getClassFromSettings(String settingKey, Class<?> defaultClass) {
        String name = Settings.getString(settingKey, "");
        Class<?> cls = getClassFromString(name);
        return (cls == null) ? defaultClass : cls;
    }

    // --- app

    /** The installed app's version code (0 when it can't be read). */
    public static int getVersionCode() {
        Context context = Controller.getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode", e);
            return 0;
        }
    }

    // --- threads

    /** Runs the task on the main thread: now when already there, otherwise posted. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Runs the task on the activity's main thread; with no activity, on the main thread. */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity == null) {
            runOnUiThread(runnable);
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    // --- sizes

    private static DisplayMetrics metrics() {
        Context context = Controller.getContext();
        return (context != null) ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    /** dp to pixels, rounded. */
    public static int dpToPixel(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    /** pixels to dp, rounded. */
    public static int pixelToDp(int pixels) {
        return Math.round(pixels / metrics().density);
    }

    /** True on a screen at least 600dp wide in its narrower direction. */
    public static boolean isTablet() {
        Context context = Controller.getContext();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * Makes the view react to touches up to extraDp around its drawn bounds, through a
     * TouchDelegate on its parent (set once the view is laid out).
     */
    public static void touchDelegate(final View view, final int extraDp) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int extra = dpToPixel(extraDp);
                bounds.left -= extra;
                bounds.top -= extra;
                bounds.right += extra;
                bounds.bottom += extra;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    // --- e-mail

    /**
     * Opens the user's mail app with a new message. Every part may be null; the body is HTML.
     */
    public static void email(Context context, String[] to, String subject, String htmlBody,
                             String[] cc, Uri attachment) {
        Intent intent;
        if (attachment != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        }
        if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc);
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (htmlBody != null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(Intent.createChooser(intent, null)
                    .addFlags((context instanceof Activity) ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    // --- web pages

    /**
     * Opens a web page: in another app (openExternal), in a dialog (openAsDialog) or in a
     * full-screen in-app browser. Unless disableLoginCheck was called, the URL first goes through
     * the product's UrlAuthReplacer, which fills in the signed-in attendee's credentials.
     */
    public static class OpenWebSite {

        private final Context mContext;
        private final String mUrl;
        private boolean mOpenExternal = false;
        private boolean mAsDialog = false;
        private boolean mLoginCheck = true;

        private OpenWebSite(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        public static OpenWebSite with(Context context, String url) {
            return new OpenWebSite(context, url);
        }

        public OpenWebSite setOpenExternal(boolean openExternal) {
            mOpenExternal = openExternal;
            return this;
        }

        public OpenWebSite openAsDialog() {
            mAsDialog = true;
            return this;
        }

        public OpenWebSite disableLoginCheck() {
            mLoginCheck = false;
            return this;
        }

        private String finalUrl() {
            String url = mUrl;
            if (mLoginCheck && Product.getInstance() != null) {
                UrlAuthReplacer replacer = Product.getInstance().getUrlAuthReplacer();
                if (replacer != null) {
                    url = replacer.replace(url);
                }
            }
            return url;
        }

        public void open() {
            if (TextUtils.isEmpty(mUrl) || mContext == null) {
                return;
            }
            final String url = finalUrl();
            if (mOpenExternal || !(mContext instanceof Activity)) {
                openExternal(url);
                return;
            }
            runOnUiThread((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    showInApp(url);
                }
            });
        }

        private void openExternal(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
            }
        }

        private void showInApp(String url) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            Dialog dialog;
            if (mAsDialog) {
                dialog = new AlertDialog.Builder(activity)
                        .setView(webView)
                        .setPositiveButton(R.string.web_dialog_close, null)
                        .create();
            } else {
                dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.show();
        }
    }

    // --- screens' helpers

    /** Runs the task on the main thread while the fragment is attached; otherwise drops it. */
    public static void runOnUiThread(final Fragment fragment, final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    /** True when the device has Bluetooth and it is on. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns Bluetooth on when it is off and off when it is on; the listener hears once whether
     * the adapter got there (false without an adapter or when it refuses).
     */
    public static void flipBluetoothState(final OnFinishListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onFinish(false);
            return;
        }
        final boolean turnOn = !adapter.isEnabled();
        final Context context = Controller.getContext();
        final boolean[] done = new boolean[1];
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (!done[0] && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                    done[0] = true;
                    context.unregisterReceiver(this);
                    listener.onFinish((state == BluetoothAdapter.STATE_ON) == turnOn);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        boolean started = turnOn ? adapter.enable() : adapter.disable();
        if (!done[0] && (!started || adapter.isEnabled() == turnOn)) {
            done[0] = true;
            context.unregisterReceiver(receiver);
            listener.onFinish(started);
        }
    }

    /** Asks the question, and on yes opens the URL in the browser. */
    public static void browser_intent(final Activity activity, final String url, String question) {
        new AlertDialog.Builder(activity)
                .setMessage(question)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenWebSite.with(activity, url).setOpenExternal(true).open();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /** This device's id in UUID form: made from its ANDROID_ID, so it stays the same. */
    public static String deviceUniqueId(Context context) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    public static boolean isDebugBuild() {
        return com.pritelor.core.util.Util.isDebugBuild();
    }

    /** Hides the soft keyboard of the window. */
    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Hides the soft keyboard from the fragment's view, when it has one. */
    public static void hideKeyboard(Fragment fragment) {
        View view = fragment.getView();
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
