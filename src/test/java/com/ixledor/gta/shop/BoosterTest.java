package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.app.states.StateBoosterActivated;
import com.ixledor.gta.app.states.StateBoosterExpired;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

import org.junit.Test;

import java.util.List;

import standin.server.NrgsApi;
import unnamed.Booster;
import unnamed.BoosterBuyComponent;
import unnamed.BoosterCard;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.UserBar;
import unnamed.VipMessageBoxState;

/**
 * A time-bonus booster bought in the shop's booster tab (the store pays by the test's call) is
 * active on the server (PLAYERS_BOOSTERS) and the activated popup confirms it; when it has run out,
 * the app finds it gone on its next booster fetch and offers to buy it again. Both popups show its
 * duration (an hour).
 */
public class BoosterTest extends ShopTestBase {

    @Test
    public void aBoughtBoosterIsActivatedAndItsEndOffersTheRebuy() {
        BillingClient.testPays("boosterbooster_1", 1990000, "EUR");
        enterLobby();
        NrgsApi.Player guest = player();

        StateShop shop = (StateShop) openShop();
        waitForInput();
        tapBoosterTab();
        waitUntil("the boosters listed", () -> !nodes(shop, BoosterBuyComponent.class).isEmpty());
        // the booster's row lies in its card's list, below the card's title (not over the card's top)
        View buy = shownButton(nodes(shop, BoosterBuyComponent.class).get(0), BoosterBuyComponent.BUTTON_BUY);
        View title = activity.getWindow().getDecorView().findViewWithTag(BoosterCard.LABEL_TITLE);
        int[] b = new int[2], t = new int[2];
        buy.getLocationInWindow(b);
        title.getLocationInWindow(t);
        assertTrue("the row below the title", b[1] >= t[1] + title.getHeight());
        tapAt(buy);
        waitForState(LobbyNavigator.StateKeys.BOOSTER_ACTIVATED);
        List<Booster> active = lobby().getTimeline().getBoostersAbove(System.currentTimeMillis());
        assertEquals(1, active.size());
        assertEquals(Booster.BoosterType.TimeBonus, active.get(0).getType());
        // the 60-minute booster's duration as the popup shows it
        waitUntil("the duration shown", () -> shownTexts().contains("1 HOUR"));
        tap(StateBoosterActivated.BUTTON_CONFIRM);

        server.nrgs.shop.endBoosters(guest);
        closeUntil(LobbyNavigator.StateKeys.LOBBY);
        tapUserBar(UserBar.BUTTON_BUY_SMALL);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        tapBoosterTab();
        waitForState(LobbyNavigator.StateKeys.BOOSTER_EXPIRED);
        waitUntil("the duration shown", () -> shownTexts().contains("1 HOUR"));
        // the server refuses the first rebuy's receipt; after the error she buys it again
        server.nrgs.failNext("validateExternalShopPurchase", 400, 1);
        tap(StateBoosterExpired.BUTTON_BUY);
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(LobbyNavigator.StateKeys.BOOSTER_EXPIRED);
        tap(StateBoosterExpired.BUTTON_BUY);
        waitForState(LobbyNavigator.StateKeys.BOOSTER_ACTIVATED);
    }

    /** The shop's booster tab, tapped where its label shows. */
    private void tapBoosterTab() {
        waitForInput();
        TextView tab = null;
        for (TextView v : shownTextViews()) if ("Booster title".contentEquals(v.getText())) tab = v;
        assertNotNull("the booster tab " + shownTexts(), tab);
        tapAt(tab);
    }
}
