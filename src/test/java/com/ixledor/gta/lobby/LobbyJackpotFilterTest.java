package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.stream.Collectors;

import unnamed.FilterRegistry;
import unnamed.GameListModel;

/** The Jackpot filter: only the games of a linked jackpot (tagged linkedjackpot_<name>) stay in the list. */
public class LobbyJackpotFilterTest extends LobbyTestBase {

    @Test
    public void theJackpotFilterKeepsTheLinkedJackpotGames() {
        enterLobby();
        GameListModel model = games().getGameList();
        waitUntil("game rows", () -> !rows().isEmpty());

        tap(FilterRegistry.entries.get(FilterRegistry.FilterType.Jackpot).getId());
        waitUntil("jackpot filter", () -> model.getCurrentFilter() == FilterRegistry.FilterType.Jackpot && !ordered(model).isEmpty());
        assertEquals(java.util.List.of(112, 115), ordered(model).stream().map(g -> g.getDefaultValue()).sorted().collect(Collectors.toList()));
    }
}
