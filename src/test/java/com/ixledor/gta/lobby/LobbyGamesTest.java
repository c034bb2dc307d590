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
        try { startAsGuest(); } catch (AssertionError e) { System.out.println("RECEIVED " + server.nrgs.received + " STEP " + step()); throw e; }
        GameListComponent games = (GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        GameInfo[] list = games.getGameList().getGames();
        System.out.println("GAMES " + (list == null ? null : list.length) + " state " + machine().getCurrentState());
        assertTrue(list != null && list.length > 0);
    }

    private static Object step() {
        try {
            Object seq = ((unnamed.LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(unnamed.LobbyNavigator.COMPONENT_KEY)).getPrepareLobbyTask();
            java.lang.reflect.Field f = seq.getClass().getDeclaredField("stateMachine"); f.setAccessible(true);
            Object sm = f.get(seq);
            java.lang.reflect.Field c = sm.getClass().getDeclaredField("current"); c.setAccessible(true);
            return c.get(sm);
        } catch (Exception e) { return e; }
    }
}
