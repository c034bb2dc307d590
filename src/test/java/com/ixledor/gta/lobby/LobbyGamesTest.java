package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.FilterRegistry;
import unnamed.GameDownloadComponent;
import unnamed.GameListModel;

/** The lobby's game list: the games of the stand-in's collection, the filters, favourites. */
public class LobbyGamesTest extends LobbyTestBase {
    // One test per class: the app sets up its view ids once per process (one JVM per test class).

    @Test
    public void lobbyListsTheGamesAndTheFavouritesFilterShowsOnlyFavourites() {
        enterLobby();
        GameListModel model = games().getGameList();
        assertTrue("games loaded", model.getGames() != null && model.getGames().length > 0);
        waitUntil("game rows", () -> !rows().isEmpty());

        // The user taps the favourite star of the first game: the server stores it.
        GameDownloadComponent row = rows().get(0);
        int gameId = row.getGame().getDefaultValue();
        tapStar(gameId);
        waitUntil("favourite stored", () -> player().favourites.contains(gameId));
        waitUntil("game marked favourite", row.getGame()::isLocked);

        // The Favourites filter button: only that game stays in the list.
        tap(FilterRegistry.entries.get(FilterRegistry.FilterType.Favourites).getId());
        waitUntil("favourites filter", () -> model.getCurrentFilter() == FilterRegistry.FilterType.Favourites
                && ordered(model).size() == 1);
        assertEquals(gameId, ordered(model).get(0).getDefaultValue());

        // Unfavourite it: the server forgets it and the favourites list empties.
        tapStar(gameId);
        waitUntil("favourite removed", () -> !player().favourites.contains(gameId) && !row.getGame().isLocked());
        waitUntil("favourites list empty", () -> ordered(model).isEmpty());
    }

}
