package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.app.states.StateGenericBonus;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/** A compensation bonus the server granted shows in the generic bonus popup once the lobby fetches it; claiming pays it once. */
// The amount is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenericBonusTest extends BonusTestBase {

    @Test
    public void compensationIsClaimedOnce() {
        enterLobby();
        NrgsApi.Player guest = guest();
        // The guest's welcome bonus (StartMoney) was claimed from its popup as the lobby opened: paid once.
        assertEquals(1, guest.transactions.stream().filter(t -> t.get("transactionTypeName").getAsString().startsWith("claimableBonuses")
                && t.get("funMoney").getAsLong() - t.get("funMoneyBefore").getAsLong() == 10_000).count());
        server.nrgs.bonus.grant(guest, "Compensation", 1500);

        fetchClaimableBonuses();
        waitForPopup(LobbyNavigator.StateKeys.GENERIC_BONUS);
        long before = guest.funMoney;
        // the amount counts up in the bitmap-font label; the screen shows "1,500"
        waitUntil("the amount drawn", () -> drawsAmount("1,500"));
        tap(StateGenericBonus.BUTTON_CLAIM);
        waitUntil("the claim", () -> guest.funMoney == before + 1500);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        // Claimed once: a second fetch finds nothing to show.
        fetchClaimableBonuses();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        idle(1000);
        assertEquals(LobbyNavigator.StateKeys.LOBBY, machine().getCurrentState().getStateId());
        assertEquals(before + 1500, guest.funMoney);
    }
}
