package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateWhatsNew;

import org.junit.Test;

import java.util.List;

import unnamed.AppCommand;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;

/** What's new, as the lobby's queue opens it (after an update): the current version's news the CMS serves, in its tab. */
public class WhatsNewTest extends BonusTestBase {

    @Test
    public void newsOfThisVersionShowInTheirTab() {
        enterLobby();
        lobby().isMuted().getAppStateModel().postMessageTo(AppStateModel.MessageType.WHATS_NEW, AppStateModel.MessageQueueType.LOBBY);
        machine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));

        StateWhatsNew news = (StateWhatsNew) waitForState(LobbyNavigator.StateKeys.WHATS_NEW);
        assertEquals("Version 1.0.0", lobby().getModels().getAppNewsModel().getCurrentVersionButton());
        @SuppressWarnings("unchecked")
        List<StateWhatsNew.TabInfo> tabs = (List<StateWhatsNew.TabInfo>) news.getScreen().getView().getOption(StateWhatsNew.PROPERTY_AVAILABLE_TABS);
        assertEquals(LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT, tabs.get(0).tabType);
        assertTrue(lobby().getModels().getAppNewsModel().getCurrentVersionContent().contains("level-up bonuses"));
    }
}
