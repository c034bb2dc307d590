package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.app.states.StateVIPLevelDown;
import com.ixledor.gta.app.states.StateVIPLevelUp;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.RankTier;

/**
 * VIP level changes reach the player through the lobby's VIP notification: the biggest pack's
 * points lift the guest to Silver and, back in the lobby, the level-up popup shows and leads to the
 * advantages; when the server's VIP period ends while the player is away, the points no longer
 * count and the level-down popup shows when she comes back to the app. Each popup acknowledges its
 * notification (NOTIFICATIONS_SET).
 */
public class VipLevelChangeTest extends ShopTestBase {

    @Test
    public void thePacksPointsRaiseTheLevelAndThePeriodsEndLowersIt() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        BillingClient.testPays("coinscom.ixledor.gta.twistpack.xl", 19990000, "EUR");
        enterLobby();
        NrgsApi.Player guest = player();

        buyPack(true);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        tap(StatePurchaseSuccess.BUTTON_AWESOME);
        closeUntil(LobbyNavigator.StateKeys.VIP_LEVEL_UP);
        assertEquals(RankTier.SILVER, lobby().getTimeline().getVipStatus().getRank());
        waitForInput();
        tap(StateVIPLevelUp.BUTTON_CONTINUE);
        waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        waitUntil("the level-up acknowledged", () -> notifications(guest) == 0);
        closeUntil(LobbyNavigator.StateKeys.LOBBY);

        // the user goes home; the VIP period ends meanwhile; she comes back to the lobby
        homeAndBack(() -> server.nrgs.shop.endVipPeriod(guest));
        waitForState(LobbyNavigator.StateKeys.VIP_LEVEL_DOWN);
        assertEquals(RankTier.BRONZE, lobby().getTimeline().getVipStatus().getRank());
        waitUntil("the level-down popup shown", () -> shownTexts().contains("VIP downgrade title"));
        tapAt(view(StateVIPLevelDown.BUTTON_MORE_INFO));
        waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        waitUntil("the level-down acknowledged", () -> notifications(guest) == 0);
    }

    private static int notifications(NrgsApi.Player p) {
        synchronized (p.notifications) {
            return p.notifications.size();
        }
    }
}
