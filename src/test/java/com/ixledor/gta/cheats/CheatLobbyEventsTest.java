/*
 * Enters the lobby and waits for a timed coin pack, then subscribes a collector to the lobby's
 * events. It taps the race-update and reset-coin-pack cheats and checks that the cheats close by
 * themselves, the shop holds no timed packs and no pack is active. It then waits for a
 * RacesChangedEvent arriving at least ten seconds after the tap.
 */
package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.GameContext;
import unnamed.LeaderboardManager;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/**
 * Cheats that act on the lobby: "reset special coin pack" drops the timed coin packs (the timed offer ends) and
 * closes the cheats; "Trigger RacesUpdates in 10 seconds" sends the lobby's race views a races-changed event.
 */
public class CheatLobbyEventsTest extends CheatsTestBase {

    @Test
    public void resetTimedCoinPackAndFakeRaceEvent() throws Exception {
        enterLobby();
        GameContext app = MvcBootstrap.getInstance().getAppController();
        CoinShopModel shop = ((CoinShopComponent) app.getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY))
                .getModel3().getCoinShopModel();
        // Waiting for an active pack makes the later null check show the reset's effect.
        waitUntil("timed coin pack offered", () -> app.getBonusState().getActiveCoinpack() != null);
        List<Object> events = new ArrayList<>();
        // Subscribed before the tap so the event cannot be missed; the list is guarded by itself
        // in both the subscriber and the check.
        app.getLobbyState().getEvents().subscribe(e -> {
            synchronized (events) { events.add(e); }
        });

        openCheats();
        // Taken before the first tap, so the measured gap is a lower bound on the event's delay.
        long tapped = System.currentTimeMillis();
        tapInRow(cheatsId("BUTTON_FAKE_RACE_UPDATE_EVENT"));
        tapInRow(cheatsId("RESET_TIMED_COIN_PACK_TIME"));
        // The reset cheat closes the cheats itself, so there is no close tap.
        waitUntil("cheats closed", () -> !machine().isStateActive(LobbyNavigator.StateKeys.CHEATS));
        assertEquals(0, shop.getTimedCoinpacks().length);
        assertNull(app.getBonusState().getActiveCoinpack());

        waitUntil("races changed event", () -> {
            synchronized (events) { return events.stream().anyMatch(e -> e instanceof LeaderboardManager.RacesChangedEvent); }
        });
        // The event comes no sooner than ten seconds after the tap.
        assertTrue(System.currentTimeMillis() - tapped >= 10000L);
    }
}
