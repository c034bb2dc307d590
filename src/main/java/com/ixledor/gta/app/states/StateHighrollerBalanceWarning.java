/*
 * Shows a high-roller balance warning with a title, a message and the minimum high-roller balance
 * from user settings, formatted as a balance. Each entry sends a highRoller tracking event. The
 * buy button opens the coin shop state.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.CoinShopComponent;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.TrackingEvent;

public class StateHighrollerBalanceWarning  extends StatePopupBase<LobbyNavigator,AppMvcController>{

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_MESSAGE = IdGenerator.nextId();
    public static final int LABEL_BALANCE = IdGenerator.nextId();
    public static final int BUTTON_BUY = IdGenerator.nextId();

    public StateHighrollerBalanceWarning(final int id, int parentId, final AppMvcController context, final boolean modal,
                                         final LobbyNavigator navigator) {
        super(id, parentId, context, modal, navigator);
    }

    @Override
    public void addView(final ControllerFacade view) {
        super.addView(view);

        AppMvcController c = getContext();
        view.setPageTitle(LABEL_TITLE, getString("loc_highroller_balance_warning_title"));
        view.setPageTitle(LABEL_MESSAGE, getString("loc_highroller_balance_warning_message"));
        // The minimum comes from user settings and is formatted with the flag false.
        view.setPageTitle(LABEL_BALANCE, c.getBalanceFormatter().
                formatBalance(c.getUserSettings().getHighRollerMinimumBalance(), false));

        view.logMessage(BUTTON_BUY, getString("loc_coin_buy").toUpperCase(), null);
        // Registers this state so onValueChanged receives the buy button id.
        view.getNavigation().addValueListener(this);
    }

    @Override
    public void onEnter2(int from, Object userData) {
        super.onEnter2(from, userData);
        // Tracked on every entry, not only the first.
        getContext().getEventTracker().track(TrackingEvent.Events.highRoller());
    }

    @Override
    public void onValueChanged(int id) {
        // The base handling runs first. Buy then opens the shop with null data and does not close
        // this popup.
        super.onValueChanged(id);
        if(id ==  BUTTON_BUY) {
            getStateMachine().openState(CoinShopComponent.ShopStateTypes.SHOP, null);
        }
    }
}
