package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rennonex.app.mvc.components.coin_shop.states.StateTimedCoinShop;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/**
 * The lobby offers the deal stage that runs when it starts (its queue's NEW_TIMED_COINPACK_STAGE): the
 * deal stays up with the stage until the user closes it, and the lobby does not offer the same stage again.
 */
public class DealOfferedAtStartTest extends ShopTestBase {

    @Test
    public void theLobbyOffersTheRunningStageOnce() {
        startAsGuest();
        StateTimedCoinShop deal = (StateTimedCoinShop) closeUntil(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP);
        waitForInput();
        assertEquals("s1_1", MvcBootstrap.getInstance().getAppController().getBonusState().getActiveCoinpack().getId());
        idle(1000);
        assertEquals(deal, machine().getCurrentState());

        tap(StateTimedCoinShop.BUTTON_CLOSE);
        closeLobbyPopups();
        idle(1000);
        assertEquals(LobbyNavigator.StateKeys.LOBBY, machine().getCurrentState().getStateId());
        assertFalse(machine().containsStateId(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP));
    }
}
