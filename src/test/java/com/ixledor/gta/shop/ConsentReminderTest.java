package com.ixledor.gta.shop;

import com.ixledor.gta.app.states.StateConsentReminder;
import unnamed.CoinShopComponent;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * The consent reminder: a guest (who declined marketing profiling when playing as guest) buys her first coin pack;
 * back in the lobby the reminder is offered, its "consent" button records the consent and the consent bonus is paid.
 */
public class ConsentReminderTest extends ShopTestBase {

    @Test
    public void consentFromTheReminderEarnsTheConsentBonus() {
        NrgsApi.Player guest = enterLobbyWithFirstPackPaid();
        // She taps the first pack's buy button.
        buyPack(false);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        tap(StatePurchaseSuccess.BUTTON_AWESOME);

        closeUntil(LobbyNavigator.StateKeys.CONSENT_REMINDER);
        long before = guest.funMoney;
        tap(StateConsentReminder.BUTTON_CONSENT);
        waitUntil("the consent recorded", () -> Boolean.TRUE.equals(guest.consents.get("MarketingProfiling")));
        closeLobbyPopups();
        waitUntil("the consent bonus paid", () -> guest.funMoney == before + 1000);
    }
}
