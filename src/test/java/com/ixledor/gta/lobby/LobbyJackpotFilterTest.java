package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rennonex.app.mvc.views.ViewBase;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import unnamed.FilterRegistry;

/**
 * The Jackpot filter: the user drags the filter column (its rows one under another)
 * up until its Jackpot row shows and taps it there; only the
 * games of a linked jackpot (tagged linkedjackpot_<name>) stay in the list.
 */
public class LobbyJackpotFilterTest extends LobbyTestBase {

    @Test
    public void theJackpotFilterKeepsTheLinkedJackpotGames() {
        enterLobby();
        waitUntil("game rows", () -> !rows().isEmpty());
        View row = view(FilterRegistry.entries.get(FilterRegistry.FilterType.Jackpot).getId());
        View column = (View) row.getParent().getParent();
        int[] at = new int[2], col = new int[2];
        for (int drags = 0; drags < 5; drags++) {
            idle(1000);
            row.getLocationInWindow(at);
            column.getLocationInWindow(col);
            if (at[1] >= col[1] && at[1] + row.getHeight() <= col[1] + column.getHeight()) break;
            // a finger drawn up the column
            float x = col[0] + column.getWidth() / 2f, y = col[1] + column.getHeight() - 50;
            drag(column.getRootView(), x, y, x, y - 400);
        }
        // the column's rows stand one under another, evenly (a hidden row leaves no gap)
        List<Integer> tops = FilterRegistry.entries.values().stream().map(e -> shownView(e.getId())).filter(v -> v != null)
                .map(v -> { v.getLocationInWindow(at); return at[1]; }).collect(Collectors.toList());
        for (int i = 2; i < tops.size(); i++) assertEquals(tops.get(1) - tops.get(0), tops.get(i) - tops.get(i - 1), 2);
        tapAt(row);
        waitUntil("only the jackpot games shown", () -> shownGames().equals(List.of(112, 115)));
    }

    private List<Integer> shownGames() {
        return rows().stream().filter(r -> ((ViewBase) r.getFacade()).getView() != null && ((ViewBase) r.getFacade()).getView().isShown())
                .map(r -> r.getGame().getDefaultValue()).sorted().collect(Collectors.toList());
    }
}
