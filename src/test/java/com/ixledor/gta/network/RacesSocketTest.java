package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.Race;
import unnamed.RaceModel;

/** Races: the lobby asks for them over the mobile-core socket; the answer comes back over it as a message. */
public class RacesSocketTest extends AppTestBase {

    @Test
    public void lobbyGetsTheRacesOverTheMobileCoreSocket() {
        server.mobileCore.settings.put("races_supported", "on");
        // The lobby keeps the mobile-core socket open (a new guest's startup screen has no user id to connect with yet).
        server.mobileCore.settings.put("mobilecore_websocket_alwayson", "true");
        startAsGuest();
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        RaceModel races = lobby.isMuted().getRaceModel();

        waitUntil("the races of the at-play answer", () -> races.getRaceById(301) != null);
        assertEquals(Race.RaceType.Daily, races.getRaceById(301).raceType);
        assertEquals(3, races.getRaces().size());
        assertEquals(301, races.getActiveRaces().get(0).raceId);
        assertEquals(1, races.getActiveRaces().size());
    }
}
