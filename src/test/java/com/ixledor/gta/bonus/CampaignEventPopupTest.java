package com.ixledor.gta.bonus;

import com.ixledor.gta.app.states.StateCampaignEventOverview;
import com.ixledor.gta.app.states.StateCampaignEventPopup;

import org.junit.Test;

import unnamed.ActionBarController;
import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/** An event without a bonus code: the overview's tap opens the event popup, whose button runs the event's action (the coin shop). */
public class CampaignEventPopupTest extends BonusTestBase {

    @Test
    public void eventPopupLeadsToTheEventAction() {
        server.nrgs.bonus.runningEvents.add("Winter event");
        enterLobby();
        tap(ActionBarController.ActionBarItem.SeasonalEvent.getButtonId());
        waitForState(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW);
        waitForInput();

        tap(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP);
        waitForState(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_POPUP);
        waitForInput();
        tap(StateCampaignEventPopup.BUTTON_OK);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
