/*
 * Shows a popup that asks a guest to upgrade their account. addView fills the title, four benefit
 * lines and the upgrade button; the free-spins text depends on the app type and the game list's
 * filter state. The upgrade and close buttons are tracked as accepted or declined, and the upgrade
 * button also calls replaceRegister(null). Every id is then passed to the base class.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.GameListComponent;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.TrackingEvent;
import unnamed.UserFunController;

public class StateUpgradeAccountReminder
extends StatePopupBase<LobbyNavigator, AppMvcController> {

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_BENEFIT_FREESPINS = IdGenerator.nextId();
    public static final int LABEL_BENEFIT_SECURE = IdGenerator.nextId();
    public static final int LABEL_BENEFIT_MULTIPLE_DEVICES = IdGenerator.nextId();
    public static final int LABEL_BENEFIT_NEWSLETTER_BONUSES = IdGenerator.nextId();
    public static final int BUTTON_UPGRADE = IdGenerator.nextId();

    public StateUpgradeAccountReminder(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        // The cast requires a GameListComponent to be registered under its key when the view is
        // added.
        GameListComponent gameList = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
        view.setItemName(LABEL_BENEFIT_FREESPINS, AdvantageHelper.getFreeSpinText(getContext().getStringLookup(), getContext().getUserSettings().getAppType(), gameList.getFilterState()));

        view.setPageTitle(LABEL_TITLE, getString("loc_upgrade_title"));
        view.setPageTitle(LABEL_BENEFIT_SECURE, getString("loc_upgrade_keep_twists"));
        view.setPageTitle(LABEL_BENEFIT_MULTIPLE_DEVICES, getString("loc_upgrade_multiple_devices"));
        view.setPageTitle(LABEL_BENEFIT_NEWSLETTER_BONUSES, getString("loc_upgrade_newsletter"));
        view.logMessage(BUTTON_UPGRADE, getString("loc_upgrade_settings_upgrade_free").toUpperCase(), null);
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_UPGRADE) {
            // Tracked as an accepted upgrade before the register flow is replaced.
            getContext().getEventTracker().track(TrackingEvent.Events.guestAccountUpgrade(true));
            ((UserFunController) getComponent(UserFunController.COMPONENT_KEY)).replaceRegister(null);
        } else if (id == BUTTON_CLOSE) {
            // A close tap is tracked as a declined upgrade.
            getContext().getEventTracker().track(TrackingEvent.Events.guestAccountUpgrade(false));
        }
        // Runs for every id after tracking, so the base class still handles both buttons.
        super.onValueChanged(id);
    }

}
