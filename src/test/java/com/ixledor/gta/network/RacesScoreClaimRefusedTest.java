package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixledor.gta.app.states.StateRacesScore;
import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import unnamed.LobbyNavigator;
import unnamed.VipMessageBoxState;

/**
 * The race reward was claimed on another device of the player before OK was tapped here: the mobile core refuses
 * the claim, an error box tells it, and the race score popup stays open under it.
 */
public class RacesScoreClaimRefusedTest extends RacesScoreTestBase {

    @Test
    public void aRewardClaimedElsewhereIsRefusedAndThePopupStays() throws Exception {
        JsonObject bonus = raceEndsAndScoreShows(301, 2);
        // The other device's claim, as the app's GenericReward/Claim sends it.
        JsonObject claim = new JsonObject();
        claim.add("ReferenceId", bonus.get("id"));
        claim.addProperty("userId", Long.parseLong(guest.id));
        claim.addProperty("DeviceEnvironment", "android");
        HttpResponse<String> other = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/mobilecore/GenericReward/Claim"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(claim.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(other.body(), other.body().contains("Success"));
        long claimedElsewhere = guest.funMoney;

        tap(StateRacesScore.BUTTON_OK);
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        assertTrue("the race score stays under the error", machine().isStateActive(LobbyNavigator.StateKeys.RACES_SCORE));
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(LobbyNavigator.StateKeys.RACES_SCORE);
        assertEquals("paid once", claimedElsewhere, guest.funMoney);
    }
}
