package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionBarController.ActionBarItem;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.VideoAdsModel;

/**
 * The action bar's video button first asks the server for the player's video allowance; when the server refuses,
 * the button shows the error and neither a video nor the limit warning.
 */
public class ActionBarVideoRefusedTest extends LobbyTestBase {

    @Test
    public void refusedAllowanceShowsTheError() {
        // The host's part: the install-time permissions the manifest declares, as a device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        enterLobby();
        VideoAdsModel ads = ((LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY)).getModels().getVideoAdsModel();
        waitUntil("a video ad is available", ads::isVideoAdAvailable);
        server.nrgs.failNext("videobonuses", 500, 1);

        tap(ActionBarItem.WatchVideo.getButtonId());
        pressInMessageBox(StateMessageBox.BUTTON_OPT1);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertFalse(machine().isStateActive(LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING));
        assertFalse(server.nrgs.received.contains("videoReward"));
    }
}
