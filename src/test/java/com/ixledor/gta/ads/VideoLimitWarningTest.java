package com.ixledor.gta.ads;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateVideoLimitWarning;

import org.junit.Test;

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
        enterLobby();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        for (int i = 0; i < 5; i++) {
            player.videosRewarded.add(System.currentTimeMillis());
        }

        tap(ActionBarController.ActionBarItem.WatchVideo.getButtonId());
        waitForState(LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING);

        tap(StateVideoLimitWarning.BUTTON_UPGRADE);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
