package com.ixledor.gta.lobby;

import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import unnamed.GameListComponent;
import unnamed.GameInfo;
import unnamed.MvcBootstrap;

/** The lobby's game list: filters, favourites, search. */
public class LobbyGamesTest extends AppTestBase {

    @Test
    public void lobbyShowsTheGameList() {
        startAsGuest();
        GameListComponent games = (GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        GameInfo[] list = games.getGameList().getGames();
        System.out.println("GAMES " + (list == null ? null : list.length) + " state " + machine().getCurrentState());
        assertTrue(list != null && list.length > 0);
    }
}
