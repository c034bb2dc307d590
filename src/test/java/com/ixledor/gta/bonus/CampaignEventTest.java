package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.app.states.StateCampaignEventOverview;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.ActionBarController;
import unnamed.LobbyNavigator;
import unnamed.StateBase;

/**
 * A seasonal event the CRM runs: the action bar opens its overview, whose tap redeems the event's bonus code once;
 * opened again, the overview shows the image for an event taken part in.
 */
public class CampaignEventTest extends BonusTestBase {

    private StateBase openOverview() {
        tap(ActionBarController.ActionBarItem.SeasonalEvent.getButtonId());
        StateBase overview = waitForState(LobbyNavigator.StateKeys.CAMPAIGN_EVENT_OVERVIEW);
        waitForInput();
        return overview;
    }

    private static Object image(StateBase overview) {
        return overview.getViewProvider().getFacade().getOption(StateCampaignEventOverview.PROPERTY_EVENT_OVERVIEW_IMAGE_URL);
    }

    @Test
    public void eventOverviewRedeemsTheEventBonusOnce() {
        server.nrgs.bonus.runningEvents.add("Summer event");
        enterLobby();
        NrgsApi.Player guest = guest();
        long before = guest.funMoney;

        StateBase overview = openOverview();
        assertEquals("resource:event_overview", image(overview));
        tap(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP);
        waitUntil("the event bonus paid", () -> guest.funMoney == before + 3000);

        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        overview = openOverview();
        assertEquals("resource:event_overview_taken", image(overview));
        assertEquals(before + 3000, guest.funMoney);
    }
}
