package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import unnamed.FilterRegistry;
import unnamed.GameListModel;

/** The lobby's game list: the games of the stand-in's collection, the filters, favourites. */
public class LobbyGamesTest extends LobbyTestBase {
    // One test per class: the app sets up its view ids once per process (one JVM per test class).

    @Test
    public void lobbyListsTheGamesAndTheFavouritesFilterShowsOnlyFavourites() {
        enterLobby();
        GameListModel model = games().getGameList();
        assertTrue("games loaded", model.getGames() != null && model.getGames().length > 0);
        waitUntil("game rows", () -> rows().size() > 1);

        // The user taps the favourite stars of the first two games: the server stores them.
        int first = rows().get(0).getGame().getDefaultValue(), second = rows().get(1).getGame().getDefaultValue();
        tapStar(first);
        tapStar(second);
        waitUntil("favourites stored", () -> player().favourites.containsAll(List.of(first, second)));

        // The Favourites filter button: only those games stay in the list (too short to drag).
        tap(FilterRegistry.entries.get(FilterRegistry.FilterType.Favourites).getId());
        waitUntil("favourites filter", () -> model.getCurrentFilter() == FilterRegistry.FilterType.Favourites
                && ordered(model).size() == 2);

        // The first tile's star, touched where it shows: the server forgets that game and its tile leaves the list.
        int gameId = ordered(model).get(0).getDefaultValue(), other = gameId == first ? second : first;
        tapStar(gameId);
        waitUntil("favourite removed", () -> !player().favourites.contains(gameId));
        waitUntil("its tile left the list", () -> row(gameId) == null && ordered(model).size() == 1);
        assertEquals(other, ordered(model).get(0).getDefaultValue());
    }

}
