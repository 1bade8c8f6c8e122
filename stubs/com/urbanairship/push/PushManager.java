/*
 * Stand-in for the Urban Airship SDK's PushManager: the device's tags and whether the user gets
 * notifications, kept in memory.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> mTags = new HashSet<>();
    private boolean mUserNotificationsEnabled;

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public synchronized void setTags(Set<String> tags) {
        mTags.clear();
        mTags.addAll(tags);
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(mTags);
    }
}
