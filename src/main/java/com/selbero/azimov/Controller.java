package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.pritelor.core.model.Product;
import com.selbero.azimov.services.PushServiceAdapter;

/**
 * The application object: keeps the process-wide context and sets up the product (the app's
 * ProductCustom, found by package name) and the push service when the process starts.
 */
public class Controller extends Application {

    private static Controller sInstance = null;

    /** The application context, or null before the application object exists. */
    public static Context getContext() {
        return sInstance;
    }

    /** The application object, or null before it exists. */
    public static Controller getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Product.initialize(this);
        // push starts with the app when the feature is on and the user has not opted out
        PushServiceAdapter push = PushServiceAdapter.getInstance();
        if (push.isEnabled()) {
            push.init(this);
        }
    }
}
