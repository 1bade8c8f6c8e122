package com.selbero.azimov.services;

import android.app.Application;
import android.content.Context;

import com.selbero.azimov.util.Log;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Set;

/**
 * The push service on Urban Airship (here on the stand-in of its SDK in stubs/): init takes off
 * and sets the initial tags; tags, the named user and the notification switch go to the SDK,
 * once it has taken off.
 */
public class UrbanAirship extends PushServiceAdapter {

    private static final String TAG = "UrbanAirship";

    private static PushManager push() {
        return UAirship.shared().getPushManager();
    }

    @Override
    public synchronized void init(Context context) {
        if (isStarted()) {
            return;
        }
        UAirship.takeOff((Application) context.getApplicationContext());
        Log.i(TAG, "Push started");
        push().setUserNotificationsEnabled(isEnabled());
        setInitialTags();
    }

    @Override
    public boolean isStarted() {
        return UAirship.isFlying();
    }

    @Override
    public boolean hasRichPush() {
        return false;
    }

    /**
     * @return null: the stand-in SDK gives the device no id
     */
    @Override
    public String getDevicePushId() {
        return null;
    }

    @Override
    public boolean isPushEnabled() {
        return isStarted() && push().getUserNotificationsEnabled();
    }

    @Override
    protected void togglePush(boolean enable) {
        if (isStarted()) {
            push().setUserNotificationsEnabled(enable);
        }
    }

    @Override
    public void setNamedUser(String userId) {
        if (isStarted()) {
            UAirship.shared().getNamedUser().setId(userId);
        }
    }

    @Override
    protected void setTags(Set<String> tags) {
        push().setTags(tags);
    }

    @Override
    public void addTag(String tag) {
        Set<String> tags = getTags();
        tags.add(tag);
        setTags(tags);
    }

    @Override
    public void addTags(Set<String> tags) {
        Set<String> all = getTags();
        all.addAll(tags);
        setTags(all);
    }

    @Override
    public void removeTags(Set<String> tags) {
        Set<String> all = getTags();
        all.removeAll(tags);
        setTags(all);
    }

    @Override
    public Set<String> getTags() {
        return push().getTags();
    }
}
