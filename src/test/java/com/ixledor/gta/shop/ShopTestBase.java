package com.ixledor.gta.shop;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateConsentReminder;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;
import com.rennonex.app.mvc.views.ViewBase;

import org.junit.After;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinpackBuyComponent;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.StateContainer;
import unnamed.UserBar;
import unnamed.ViewStateContainer;

/** The shop as the tests reach it: the guest in the lobby, the user bar's buy button, the coin shop component. */
abstract class ShopTestBase extends AppTestBase {

    @After
    public void resetStore() {
        BillingClient.testReset();
    }

    /** The store sells the shop's first pack (paid by the test's call); the guest enters the lobby. */
    protected NrgsApi.Player enterLobbyWithFirstPackPaid() {
        BillingClient.testPays("coinscom.ixledor.gta.twistpack.xs", 990000, "EUR");
        enterLobby();
        return player();
    }

    protected NrgsApi.Player player() {
        assertFalse(server.nrgs.players.isEmpty());
        return server.nrgs.players.values().iterator().next();
    }

    protected static CoinShopComponent coinShop() {
        return (CoinShopComponent) MvcBootstrap.getInstance().getAppController()
                .getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
    }

    protected static LobbyNavigator lobby() {
        return (LobbyNavigator) MvcBootstrap.getInstance().getAppController()
                .getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    }

    /** Taps this button of the current screen's user bar. */
    protected void tapUserBar(int button) {
        tap(button);
    }

    /** Taps the user bar's buy button; the coin shop shows (an open shop stays: it covers the user bar). */
    protected StateBase openShop() {
        if (machine().getCurrentState().getStateId() != CoinShopComponent.ShopStateTypes.SHOP) tapUserBar(UserBar.BUTTON_BUY_BIG);
        return waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }

    /** The nodes of this type in the state's views, in list order (the shop's pack and booster buttons). */
    protected static <T> List<T> nodes(StateBase state, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(state.getEvents(), type, found);
        return found;
    }

    private static <T> void collect(List<?> nodes, Class<T> type, List<T> found) {
        for (Object n : nodes) {
            if (type.isInstance(n)) found.add(type.cast(n));
            if (n instanceof StateContainer) collect(((StateContainer<?>) n).getChildren(), type, found);
        }
    }

    /** Opens the shop (or stays in it) and taps buy on its first pack, or on its last (the biggest). */
    protected void buyPack(boolean biggest) {
        StateBase shop = openShop();
        waitUntil("the packs listed", () -> !nodes(shop, CoinpackBuyComponent.class).isEmpty());
        waitForInput();
        List<CoinpackBuyComponent> packs = nodes(shop, CoinpackBuyComponent.class);
        // a pack below the list's shown part (the biggest) is dragged into sight first
        scrollToAndTap(shownButton(packs.get(biggest ? packs.size() - 1 : 0), CoinpackBuyComponent.BUTTON_BUY));
    }

    /** The shown button with this widget id in this list item's own view (the list's items tag their buttons alike). */
    protected View shownButton(ViewStateContainer<?> item, int id) {
        View[] button = new View[1];
        waitUntil("the item's button shown", () -> {
            View root = ((ViewBase) item.getView()).getView();
            button[0] = root == null ? null : root.findViewWithTag(id);
            return button[0] != null && button[0].isShown();
        });
        return button[0];
    }

    /** Closes the popups as a user does (claims a bonus, back) until the state with this id is on top (the lobby itself stays). */
    protected StateBase closeUntil(int stateId) {
        Set<StateBase> closed = new HashSet<>();
        waitUntil("state " + stateId + " on top", () -> {
            StateBase s = machine().getCurrentState();
            if (s != null && s.getStateId() == stateId) return true;
            if (s == null || s.getStateId() == LobbyNavigator.StateKeys.LOBBY || !s.openVideoAd() || closed.contains(s)) return false;
            Integer id = s instanceof StateStampCollected ? (Integer) StateStampCollected.BUTTON_OK
                    : s instanceof StateGenericBonus ? (Integer) StateGenericBonus.BUTTON_CLAIM
                    : s instanceof StateConsentReminder ? (Integer) StateConsentReminder.BUTTON_CONSENT_LATER : null;
            closeOnce(closed, s, id);
            return false;
        });
        return machine().getCurrentState();
    }
}
