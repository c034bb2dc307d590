package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixledor.gta.app.states.StateFreeSpinsUserConfirmation;

import org.junit.Test;

import unnamed.LobbyNavigator;

/**
 * A free-spin package offered for a game: starting the game asks the player; accepted, the game starts with it, its
 * rounds are played free, and when they are played the game closes and the lobby shows what they won.
 */
public class LobbyFreeSpinsTest extends LobbyTestBase {

    @Test
    public void anOfferedFreeSpinPackageIsAcceptedAndTheGameStartsWithIt() {
        enterLobby();
        // A campaign gave the player 10 free spins on the game.
        JsonObject offer = new JsonObject();
        offer.addProperty("packageId", 7001);
        offer.addProperty("gameId", FREE_SPINS_GAME);
        offer.addProperty("roundsTotal", 10);
        offer.addProperty("roundsPlayed", 0);
        offer.addProperty("wonAmount", 0);
        offer.addProperty("state", "Offered");
        offer.addProperty("expirationDate", java.time.Instant.now().plusSeconds(7 * 86400).toString());
        synchronized (player().freeSpinPackages) { player().freeSpinPackages.add(offer); }

        waitUntil("game rows", () -> row(FREE_SPINS_GAME) != null);
        tapTile(FREE_SPINS_GAME);
        waitForState(LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION);
        tap(StateFreeSpinsUserConfirmation.BUTTON_YES);

        gameScreen();
        assertEquals("Accepted", offer.get("state").getAsString());
        synchronized (server.nrgs.received) {
            assertTrue("started with the package: " + server.nrgs.calls.stream().filter(c -> c.path.contains("startGame"))
                    .map(c -> c.path + c.query).collect(java.util.stream.Collectors.toList()),
                    server.nrgs.calls.stream().anyMatch(c -> c.path.contains("startGame") && "7001".equals(c.query.get("freeSpinsPackageId"))));
        }

        // She spins the package's rounds: they are free, and after the last the game closes and the lobby shows the result.
        long balance = player().funMoney;
        int[] frames = {0};
        waitUntil("the game closed after the free spins", () -> {
            if (gameActivity.get().isFinishing()) return true;
            if (frames[0]++ % 10 == 0 && machine().isStateActive(LobbyNavigator.StateKeys.GAME)) tapReels();
            return false;
        });
        gameActivityFinished();
        waitForState(LobbyNavigator.StateKeys.FREE_SPINS_FINISHED);
        long won = offer.get("wonAmount").getAsLong();
        assertEquals("10 rounds played free", balance + won, player().funMoney);
        waitUntil("the result drawn", () -> shownTextViews().stream().filter(v -> v.getWidth() > 0).map(v -> String.valueOf(v.getText()))
                .collect(java.util.stream.Collectors.toList()).containsAll(java.util.List.of("10 free spins played", String.format("%,d", won))));
    }
}
