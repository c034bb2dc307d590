package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateLobby;

import java.util.ArrayList;
import java.util.List;

import standin.server.NrgsApi;
import unnamed.GameDownloadComponent;
import unnamed.GameFilterPresenter;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.ItemHolder2;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.StateContainer;
import unnamed.StateNode;

/** The lobby screens as the tests reach them: its game list component, filter bar and game tiles. */
abstract class LobbyTestBase extends AppTestBase {
    protected static GameListComponent games() {
        return (GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
    }

    protected StateLobby lobby() {
        return (StateLobby) machine().getState(LobbyNavigator.StateKeys.LOBBY);
    }

    protected GameFilterPresenter filter() {
        return (GameFilterPresenter) lobby().getView(LobbyNavigator.ComponentKeys.GAME_FILTER);
    }

    /** The game tiles the list shows. */
    protected List<GameDownloadComponent> rows() {
        List<GameDownloadComponent> rows = new ArrayList<>();
        for (StateNode n : lobby().getGamesList().getChildren()) {
            if (n instanceof StateContainer) for (Object r : ((StateContainer<?>) n).getChildren()) {
                if (r instanceof GameDownloadComponent) rows.add((GameDownloadComponent) r);
            }
        }
        return rows;
    }

    protected static List<GameInfo> ordered(GameListModel model) {
        List<GameInfo> list = new ArrayList<>();
        ItemHolder2[] items = model.getOrderedGames();
        if (items != null) for (ItemHolder2 i : items) if (i instanceof GameInfo) list.add((GameInfo) i);
        return list;
    }

    protected NrgsApi.Player player() {
        assertFalse(server.nrgs.players.isEmpty());
        return server.nrgs.players.values().iterator().next();
    }
}
