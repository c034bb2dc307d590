package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateCampaignEventOverview;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.StateBase;

/**
 * A seasonal event the CRM runs: the action bar's event button opens its overview, whose tap (where it shows) redeems
 * the event's bonus code once; opened again, the overview shows the image for an event taken part in.
 */
public class CampaignEventTest extends BonusTestBase {

    private static String image(StateBase overview) {
        return String.valueOf(overview.getViewProvider().getFacade().getOption(StateCampaignEventOverview.PROPERTY_EVENT_OVERVIEW_IMAGE_URL));
    }

    @Test
    public void eventOverviewRedeemsTheEventBonusOnce() {
        server.nrgs.bonus.runningEvents.add("Summer event");
        enterLobby();
        NrgsApi.Player guest = guest();
        long before = guest.funMoney;

        StateBase overview = openEventOverview();
        assertTrue(image(overview), image(overview).endsWith("/images/event_overview.png"));
        tapAt(view(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP));
        waitUntil("the event bonus paid", () -> guest.funMoney == before + 3000);

        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        overview = openEventOverview();
        assertTrue(image(overview), image(overview).endsWith("/images/event_overview_taken.png"));
        assertEquals(before + 3000, guest.funMoney);
    }
}
