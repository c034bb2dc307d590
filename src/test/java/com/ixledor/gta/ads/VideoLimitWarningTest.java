package com.ixledor.gta.ads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateVideoLimitWarning;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.NrgsApi;
import unnamed.ActionBarController;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/**
 * With the day's rewarded videos used up, the lobby's video button shows the limit warning instead of an ad;
 * a player below the top VIP rank is offered the coin shop there.
 */
public class VideoLimitWarningTest extends AppTestBase {

    @Test
    public void usedUpAllowanceShowsTheWarningThatLeadsToTheShop() {
        // The host's part: the install-time permissions the manifest declares, as a device grants them (the ad network needs them).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        enterLobby();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        for (int i = 0; i < 5; i++) {
            player.videosRewarded.add(System.currentTimeMillis());
        }

        // the video button lights up once the ad network has an ad; she taps it
        waitUntil("the video button enabled", () -> view(ActionBarController.ActionBarItem.WatchVideo.getButtonId()).isEnabled());
        tap(ActionBarController.ActionBarItem.WatchVideo.getButtonId());
        waitForState(LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING);

        tap(StateVideoLimitWarning.BUTTON_UPGRADE);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
