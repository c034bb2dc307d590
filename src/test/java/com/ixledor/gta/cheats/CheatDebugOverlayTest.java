/*
 * Enters the lobby, ticks the debug overlay checkbox and emits eleven events on the app's event
 * bus, then checks that the overlay's list holds ten rows with the last event's text in the first
 * row. Unticking then hides the list. The helpers find the list by its tag across every window
 * root and read a row's text as the first TextView found depth-first.
 */
package com.ixledor.gta.cheats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import unnamed.Availability;
import unnamed.DebugInfoController;
import unnamed.GameContext;
import unnamed.MvcBootstrap;
import unnamed.ValidIntHolderOne;

/**
 * "show debug overlay" shows the lobby's debug overlay, unticked it hides it; the overlay lists the newest 10
 * messages of the app's event bus (the sockets' events), newest first.
 */
public class CheatDebugOverlayTest extends CheatsTestBase {

    @Test
    public void showDebugOverlayShowsTheLatestSocketMessages() throws Exception {
        enterLobby();
        // The overlay is built in the lobby but hidden until the cheat is ticked; exists ignores
        // visibility, shown does not.
        waitUntil("overlay built, hidden", () -> exists(DebugInfoController.LIST_SOCKET_MESSAGES) && !shown(DebugInfoController.LIST_SOCKET_MESSAGES));

        openCheats();
        tapInRow(cheatsId("CHECKBOX_SHOW_DEBUG_OVERLAY"));
        assertTrue(cheats.isShowDebugOverlay());
        waitUntil("overlay shown", () -> shown(DebugInfoController.LIST_SOCKET_MESSAGES));

        // Eleven socket events, as the sockets' listener puts them on the bus (GameContext.onStep).
        GameContext app = MvcBootstrap.getInstance().getAppController();
        Availability last = null;
        // Eleven is one more than the list keeps, so a count of 10 shows that the oldest event (i
        // = 0) was dropped; last keeps the eleventh.
        for (int i = 0; i < 11; i++) app.getEventBus().emit(last = new ValidIntHolderOne(i));
        RecyclerView list = list(DebugInfoController.LIST_SOCKET_MESSAGES);
        // The adapter may be attached late, and requiring a child makes getChildAt(0) non-null in
        // the next wait.
        waitUntil("10 messages listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        String newest = last.toString();
        // A row is matched by the event's toString text.
        waitUntil("newest first", () -> newest.equals(text(list.getChildAt(0))));

        tapInRow(cheatsId("CHECKBOX_SHOW_DEBUG_OVERLAY"));
        waitUntil("overlay hidden", () -> !shown(DebugInfoController.LIST_SOCKET_MESSAGES));
        assertFalse(cheats.isShowDebugOverlay());
    }

    /**
     * Looks through every window root for a view tagged with this id and fails if no root holds a
     * RecyclerView with it.
     */
    private static RecyclerView list(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewWithTag(id);
            if (v instanceof RecyclerView) return (RecyclerView) v;
        }
        throw new AssertionError("no list " + id);
    }

    /**
     * Depth-first search: returns the first TextView's text, or null when the view holds none.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
