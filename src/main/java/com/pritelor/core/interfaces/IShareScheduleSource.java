package com.pritelor.core.interfaces;

import android.app.Activity;

import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishListenerWithErrorMsg;

/**
 * Where "share my schedule" finds the friends to share with (Product.getShareScheduleSource).
 * Product makes a new source on every call, so a source keeps its state elsewhere.
 */
public interface IShareScheduleSource {

    /** Posted on the bus when the user turned sharing on or off. */
    class OnShareMyScheduleStatusChanged {
        public final boolean enabled;

        public OnShareMyScheduleStatusChanged(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Whether the user shares their schedule. */
    boolean isEnabled();

    /** Whether the user may turn sharing off. */
    boolean canUserDisable();

    /** Brings the friends and their sessions from the server. */
    void sync(OnFinishListenerWithErrorMsg listener);

    void enable(OnFinishListenerWithErrorMsg listener);

    void disable(OnFinishListenerWithErrorMsg listener);

    /** Invites the user's friends at large to share. */
    void inviteFriendsToShare(Activity activity);

    void inviteFriendToShare(Activity activity, Friend friend);

    /** The text of a friend list without friends. */
    String getEmptyFriendListText();

    /** Posts on the user's network that they share their schedule. */
    void postShareMySchedule(Activity activity, OnFinishListener listener);
}
