/*
 * Answers every share-schedule call at once with a refusal or nothing. Listeners run synchronously
 * on the caller's thread, and only the empty-list text comes from resources.
 */
package com.pritelor.core.source;

import android.app.Activity;

import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.pojo.Friend;
import com.pritelor.core.util.ShareMyScheduleResourceUtil;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;

/**
 * The share source used when schedule sharing is off or names no known network: no friends,
 * sharing can't be turned on.
 */
public class EmptyShareScheduleSource implements IShareScheduleSource {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean canUserDisable() {
        return false;
    }

    @Override
    public void sync(OnFinishListenerWithErrorMsg listener) {
        // Sync, enable and disable all report failure with a null message, so the caller shows no
        // error text.
        listener.onFinish(false, null);
    }

    @Override
    public void enable(OnFinishListenerWithErrorMsg listener) {
        listener.onFinish(false, null);
    }

    @Override
    public void disable(OnFinishListenerWithErrorMsg listener) {
        listener.onFinish(false, null);
    }

    /**
     * Both invitations do nothing and give no feedback to the user.
     */
    @Override
    public void inviteFriendsToShare(Activity activity) {
    }

    @Override
    public void inviteFriendToShare(Activity activity, Friend friend) {
    }

    @Override
    public String getEmptyFriendListText() {
        // The same lookup as the social sources, so the no-friends text follows the configured
        // network's variant when one exists.
        return ShareMyScheduleResourceUtil.getString("share_my_sched_no_friends");
    }

    @Override
    public void postShareMySchedule(Activity activity, OnFinishListener listener) {
        // Posting always fails, reported synchronously.
        listener.onFinish(false);
    }
}
