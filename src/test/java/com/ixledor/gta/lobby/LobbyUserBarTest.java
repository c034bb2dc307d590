package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.StateBase;
import unnamed.UserBar;

/** The lobby's user bar: each button opens what its code opens; back returns to the lobby. */
public class LobbyUserBarTest extends LobbyTestBase {

    @Test
    public void eachUserBarButtonOpensItsScreen() {
        enterLobby();
        Map<Integer, Integer> opens = new LinkedHashMap<>();
        opens.put(UserBar.BUTTON_SETTINGS, LobbyNavigator.StateKeys.SETTINGS);
        opens.put(UserBar.BUTTON_BUY_BIG, CoinShopComponent.ShopStateTypes.SHOP);
        opens.put(UserBar.BUTTON_CURRENT_LEVEL, LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        opens.put(UserBar.BUTTON_VIP, LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        Map<Integer, String> seen = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : opens.entrySet()) {
            tap(e.getKey());
            waitUntil("a screen over the lobby", () -> machine().getCurrentState().getStateId() != LobbyNavigator.StateKeys.LOBBY);
            StateBase s = machine().getCurrentState();
            seen.put(e.getKey(), s.getClass().getSimpleName());
            assertEquals("button " + e.getKey() + " opened " + s.getClass().getSimpleName(), (int) e.getValue(), s.getStateId());
            waitForInput();
            activity.onBackPressed();
            waitForState(LobbyNavigator.StateKeys.LOBBY);
        }

        // The inbox button clears the inbox badge.
        profile().setInboxBadgeCount(2);
        tap(UserBar.BUTTON_INBOX);
        waitUntil("badge cleared", () -> profile().getInboxBadgeCount() == 0);
    }
}
