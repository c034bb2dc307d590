package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.StateBase;
import unnamed.UserBar;

/** The lobby's user bar: the balance and SHOP show; each button, tapped where it shows, opens what its code opens; back returns to the lobby. */
// SHOP is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyUserBarTest extends LobbyTestBase {

    @Test
    public void eachUserBarButtonOpensItsScreen() {
        enterLobby();
        Map<Integer, Integer> opens = new LinkedHashMap<>();
        opens.put(UserBar.BUTTON_SETTINGS, LobbyNavigator.StateKeys.SETTINGS);
        // the stand-in's timed deal runs: its part of the bar stands over the big buy button, with the small buy button
        opens.put(UserBar.BUTTON_BUY_SMALL, CoinShopComponent.ShopStateTypes.SHOP);
        opens.put(UserBar.BUTTON_CURRENT_LEVEL, LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        opens.put(UserBar.BUTTON_VIP, LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        Map<Integer, String> seen = new LinkedHashMap<>();
        // the balance shows in full beside the VIP badge
        TextView balance = (TextView) shownWithTag(UserBar.LABEL_BALANCE);
        waitUntil("the balance shown", () -> balance.getText().toString().equals(String.format(Locale.US, "%,d", player().funMoney))
                && balance.getWidth() >= balance.getPaint().measureText(balance.getText().toString()));
        // SHOP shows on the shop button, or on the half shop button of the deal that slides over it
        idle(1000);
        assertTrue("SHOP shown", shownTextViews().stream().anyMatch(t -> "SHOP".contentEquals(t.getText()) && shownTextPixels(t) > 300));
        for (Map.Entry<Integer, Integer> e : opens.entrySet()) {
            tapAt(view(e.getKey()));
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
        tapAt(view(UserBar.BUTTON_INBOX));
        waitUntil("badge cleared", () -> profile().getInboxBadgeCount() == 0);
    }
}
