/*
 * Triggers game actions from outside the game screen for a signed-in player. It checks the
 * reported outcome of an unknown beacon, then that five more actions add up on the server's stats.
 */
package com.selbero.azimov.game;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GameActionsTest {

    /**
     * `null` until the listener is called, which is why it is a `Boolean`.
     */
    private Boolean mSuccess;

    /**
     * The data of a beacon action, holding only its `action_id`.
     */
    private static HashMap<String, Object> beacon(String actionId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("action_id", actionId);
        return data;
    }

    @Test
    public void actionsFromElsewhereReachTheServerWithTheirData() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) AppRunner.start(null).get();
        GameScreens.signIn();
        final GameApi game = GameApi.getInstance();

        // a beacon the game doesn't know scores nothing
        game.triggerAction(GameActionType.BEACON_TRIGGERED, beacon("elsewhere"), new OnFinishResultListener<String>() {
            @Override
            public void onFinish(Boolean success, String message) {
                mSuccess = success;
            }
        });
        // Polls until the callback has run, since the action reports asynchronously.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return mSuccess != null;
            }
        });
        // An unknown beacon reports failure.
        assertFalse(mSuccess);

        // the game screen turns Bluetooth on when beacons are a feature (10), then: the lounge
        // beacon (15), sharing session 1 (5), an interstitial tap, a photo frame, a picture post (5 each)
        System.setProperty("settings.CONFIG_beacon_all_enable", "true");
        // Opening the game screen with beacons enabled is what earns the first 10 points.
        GameScreens.open(activity, "/game");
        game.triggerAction(GameActionType.BEACON_TRIGGERED, beacon("lounge"));
        game.triggerActionWithDataObject(GameActionType.SHARE_TWITTER, new Event(1));
        game.triggerAction(GameActionType.INTERSTITIAL_CLICK);
        game.triggerAction(GameActionType.PHOTO_FRAME);
        game.triggerAction(GameActionType.PICTURE_POST);
        // The expected total: 10 + 15 + 5 + 5 + 5 + 5 = 45.
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                Integer points = game.getUserGlobalStats().getPoints();
                return points != null && points == 45;
            }
        });
    }
}
