package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Urban Airship push service (its SDK is not part of this build): it keeps the
 * opt-in, named user and tags in memory, as the SDK would, and receives no push.
 */
public class UrbanAirship extends PushServiceAdapter {

    private static final String TAG = "UrbanAirship";

    private final Set<String> mTags = new HashSet<>();
    private boolean mStarted;
    private boolean mPushEnabled;
    private String mNamedUser;

    @Override
    public synchronized void init(Context context) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Log.i(TAG, "Push stand-in started");
        setInitialTags();
    }

    @Override
    public synchronized boolean isStarted() {
        return mStarted;
    }

    @Override
    public boolean hasRichPush() {
        return false;
    }

    /**
     * @return null: the stand-in has no device id
     */
    @Override
    public String getDevicePushId() {
        return null;
    }

    @Override
    public synchronized boolean isPushEnabled() {
        return mStarted && mPushEnabled;
    }

    @Override
    protected synchronized void togglePush(boolean enable) {
        mPushEnabled = enable;
    }

    @Override
    public synchronized void setNamedUser(String userId) {
        mNamedUser = userId;
    }

    @Override
    protected synchronized void setTags(Set<String> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
    }

    @Override
    public synchronized void addTag(String tag) {
        if (tag != null) {
            mTags.add(tag);
        }
    }

    @Override
    public synchronized void addTags(Set<String> tags) {
        if (tags != null) {
            mTags.addAll(tags);
        }
    }

    @Override
    public synchronized void removeTags(Set<String> tags) {
        if (tags != null) {
            mTags.removeAll(tags);
        }
    }

    /**
     * @return a copy of the tags
     */
    @Override
    public synchronized Set<String> getTags() {
        return new HashSet<>(mTags);
    }
}
