package com.selbero.azimov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.model.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, and waits for the work it hands to other threads.
 */
public final class AppRunner {

    private AppRunner() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent for this app, with a deep link as its data when one is given. */
    public static Intent launchIntent(String deepLink) {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        return intent;
    }

    /**
     * Starts the stand-in server (its URL settings point the app at it), then the launcher
     * activity, and waits until the content database is open.
     */
    public static ActivityController<Activity> start(String deepLink) throws Exception {
        StandInServer.start();
        // the test device has Bluetooth LE (the beacons' feature check asks)
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = launchIntent(deepLink);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return Database.isDBOpened() && Settings.getString("INFO_event_name", "").length() > 0;
            }
        });
        return controller;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most (a busy machine is slow). */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The fragment in the activity's view of that id, once the pending transactions have run. */
    public static Fragment fragmentIn(final FragmentActivity activity, int id) throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !activity.getSupportFragmentManager().executePendingTransactions();
            }
        });
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** Grants the last permission the activity asked for, and answers the request as the system does. */
    public static void grantLastPermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Answers the activity's last permission request, for that permission, with a grant. */
    public static void grant(Activity activity, String permission) {
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        grantLastPermission(activity);
    }

    /** True when a shown TextView under the view has this text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper a task at a time until the view shows the text, so that a text
     * shown for a moment is seen too.
     */
    public static void waitShows(View view, String text) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!shows(view, text)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }
}
