/*
 * Stand-in for the Urban Airship SDK's UAirship (the SDK is not part of this build): takeOff makes
 * the one airship of the process, whose push manager and named user keep their state in memory.
 * No push is ever received.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final PushManager mPushManager = new PushManager();
    private final NamedUser mNamedUser = new NamedUser();

    private UAirship() {
    }

    public static synchronized void takeOff(Application application) {
        if (sShared == null) {
            sShared = new UAirship();
        }
    }

    public static synchronized boolean isFlying() {
        return sShared != null;
    }

    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public NamedUser getNamedUser() {
        return mNamedUser;
    }
}
