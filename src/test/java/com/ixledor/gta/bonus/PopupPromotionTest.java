package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateDailyBonus;
import com.ixledor.gta.app.states.StateDailyBonusConfirmation;
import com.ixledor.gta.app.states.StateWhatsNew;
import com.rennonex.app.mvc.components.promotion.states.StatePopupPromotions;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.NrgsApi;
import unnamed.AppNewsModel;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.StateBase;

/**
 * A returning player logs in: the fetched CRM campaigns bring the lobby a popup promotion (campaign 2003, action
 * OPEN:NEWS) after the day's wheel and the timed deal; its button opens What's new with this version's news.
 */
public class PopupPromotionTest extends AppTestBase {

    @Test
    public void popupPromotionOpensWhatsNew() {
        NrgsApi.Player alice = new NrgsApi.Player();
        alice.nickname = "alice";
        alice.password = "secret1";
        for (String type : new String[] {"GeneralTermsAndConditions", "DataPrivacyPolicy", "MarketingProfiling"}) alice.consent(type, true, "1.0");
        server.nrgs.players.put(alice.id, alice);
        server.nrgs.bonus.claimedBefore(alice, "StartMoney");
        server.nrgs.bonus.runningEvents.clear(); // no seasonal event runs: its popup would come first
        logIn("alice", "secret1");

        // The user closes what the lobby shows before the promotion, each once: the wheel, its prize, the timed deal.
        Set<StateBase> closed = new HashSet<>();
        waitUntil("the popup promotion", () -> {
            StateBase s = machine().getCurrentState();
            if (!s.openVideoAd() || s instanceof StatePopupPromotions || s.getStateId() == LobbyNavigator.StateKeys.LOBBY
                    || closed.contains(s)) return s instanceof StatePopupPromotions;
            closeOnce(closed, s, s instanceof StateDailyBonus ? (Integer) StateDailyBonus.BUTTON_SKIP
                    : s instanceof StateDailyBonusConfirmation ? (Integer) StateDailyBonusConfirmation.BUTTON_COLLECT : null);
            return false;
        });
        tap(StatePopupPromotions.BUTTON_ACTION);

        StateWhatsNew news = (StateWhatsNew) waitForState(LobbyNavigator.StateKeys.WHATS_NEW);
        @SuppressWarnings("unchecked")
        List<StateWhatsNew.TabInfo> tabs = (List<StateWhatsNew.TabInfo>) news.getScreen().getView().getOption(StateWhatsNew.PROPERTY_AVAILABLE_TABS);
        assertEquals(LobbyNavigator.ComponentKeys.WHATS_NEW_CURRENT, tabs.get(0).tabType);
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        AppNewsModel model = lobby.getModels().getAppNewsModel();
        assertEquals("Version 1.0.0", model.getCurrentVersionButton());
        assertTrue(model.getCurrentVersionContent().contains("level-up bonuses"));
    }
}
