package com.ixledor.gta.bonus;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateWelcomeBonus;
import com.rennonex.app.mvc.components.states.ComponentState;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.StateBase;
import unnamed.UserBar;

/** The guest in the lobby, and the lobby fetching the claimable bonuses the server holds for it. */
abstract class BonusTestBase extends AppTestBase {
    protected NrgsApi.Player guest() {
        return server.nrgs.players.values().iterator().next();
    }

    protected LobbyNavigator lobby() {
        return (LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
    }

    /**
     * As after a confirmed e-mail or a watched video: the claimable bonuses are to be fetched, which the lobby does
     * when it is back on top (here after the level info the user opened and closed).
     */
    protected void fetchClaimableBonuses() {
        lobby().getMessageRouter().refresh();
        tap(UserBar.BUTTON_CURRENT_LEVEL);
        waitForState(LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        waitForInput();
        activity.onBackPressed();
    }

    /**
     * Waits for the popup of this state. The lobby shows the claimable bonuses in the server's order, so a welcome
     * bonus the guest has not claimed yet may come first; it is claimed as a user does.
     */
    protected StateBase waitForPopup(int stateId) {
        java.util.Set<StateBase> claimed = new java.util.HashSet<>();
        waitUntil("state " + stateId, () -> {
            StateBase s = machine().getCurrentState();
            if (s instanceof StateWelcomeBonus && s.openVideoAd() && claimed.add(s)) {
                ((StateWelcomeBonus) s).onValueChanged(StateGenericBonus.BUTTON_CLAIM);
            }
            return s.getStateId() == stateId;
        });
        return machine().getCurrentState();
    }

    /** Taps the button once the popup shows it (after its amount has counted up). */
    protected void tapWhenShown(int button) {
        waitUntil("button " + button + " shown", () -> {
            try {
                view(button);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        tap(button);
    }
}
