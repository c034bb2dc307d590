/*
 * Shows the rate-the-app prompt with two buttons. "Yes" marks the screen as seen, tracks a
 * store-rating event, calls clearAll on the upgrade-account reminder and dismisses the popup.
 * "Later" stores the current time as the later date and closes the popup.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.TrackingEvent;
import unnamed.ValueListener;

public class StateRateApp
extends StatePopupBase<LobbyNavigator, AppMvcController>
implements ValueListener {
    public static final int BUTTON_YES = IdGenerator.nextId();
    public static final int BUTTON_NO = IdGenerator.nextId();

    public StateRateApp(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.logMessage(BUTTON_YES, getString("loc_yes").toUpperCase(), null);
        view.logMessage(BUTTON_NO, getString("loc_rate_the_app_later").toUpperCase(), null);
        // This registration routes both button presses to onValueChanged.
        view.getNavigation().addValueListener(this);
    }

    @Override
    public void onValueChanged(int id) {
        if ( id == BUTTON_YES ) {
            // Marks the screen as seen in the rate-app model before tracking and dismissing.
            getOwner().getModels().getRateAppModel().markScreenSeen();
            getOwner().getTracker().track(TrackingEvent.Events.nativeStoreRating());
            getContext().openUpgradeAccountReminder().clearAll();
            dismiss(true);
        } else if ( id == BUTTON_NO ) {
            // Stores the current epoch milliseconds as the later date; any other id is ignored
            // here.
            getOwner().getModels().getRateAppModel().setLaterDate(System.currentTimeMillis());
            finish();
        }
    }

}
