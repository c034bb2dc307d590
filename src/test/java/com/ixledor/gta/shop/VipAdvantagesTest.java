package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.RankTier;
import unnamed.UserBar;
import unnamed.VipStatus;

/** The user bar's VIP button opens the VIP advantages with the status the server computes (VIP_STATUS). */
public class VipAdvantagesTest extends AppTestBase {

    @Test
    public void vipButtonShowsTheServersVipStatus() {
        startAsGuest();
        for (Object node : machine().getCurrentState().getEvents())
            if (node instanceof UserBar) ((UserBar) node).onValueChanged(UserBar.BUTTON_VIP);
        waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        waitUntil("the VIP status loaded", () -> lobby.getTimeline().getVipStatus() != null);
        VipStatus status = lobby.getTimeline().getVipStatus();
        // a new player has no points: the first level, 1000 points short of Silver
        assertEquals(RankTier.BRONZE, status.getRank());
        assertEquals(1000, status.getPointsToNext());
    }
}
