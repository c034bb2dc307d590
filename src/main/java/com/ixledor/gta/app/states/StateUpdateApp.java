/*
 * Shows the app-update prompt in one of two modes, picked by the type of the entry data. Boolean
 * data selects the forced mode: the popup is modal, its close button is hidden and the forced
 * texts are used. Any other data selects the optional mode, which records the current version code
 * as checked. The update button calls clearAll on the upgrade-account reminder.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;

public class StateUpdateApp
extends StatePopupBase<LobbyNavigator, AppMvcController> {
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_TEXT = IdGenerator.nextId();
    public static final int BUTTON_UPDATE = IdGenerator.nextId();

    public StateUpdateApp(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        // Null placeholders; onEnter2 publishes the mode-specific texts.
        view.setPageTitle(LABEL_TITLE, null);
        view.setPageTitle(LABEL_TEXT, null);
        view.logMessage(BUTTON_UPDATE, null, null);
    }

    @Override
    public void onEnter2(int fromState, Object data) {
        super.onEnter2(fromState, data);

        // Only the type is tested, so Boolean.FALSE also selects the forced mode.
        boolean forcedUpdate = data instanceof Boolean;
        setModal(forcedUpdate);
        String title = getString(forcedUpdate ? "loc_update_app_forced_title" : "loc_update_app_title");
        String text  = getString(forcedUpdate ? "loc_update_app_forced_text" : "loc_update_app_text");
        String button  = getString(forcedUpdate ? "loc_update_app_forced_button" : "loc_update_app_button_update").toUpperCase();
        viewNode().getPublisher().publish(LABEL_TITLE, title);
        viewNode().getPublisher().publish(LABEL_TEXT, text);
        viewNode().getButtonPublisher().publish(BUTTON_UPDATE, button);
        // Hiding the close button in forced mode leaves the update button as the only control.
        viewNode().getButtonPublisher().setVisible(BUTTON_CLOSE, !forcedUpdate);
        if ( !forcedUpdate ) {
            // Only the optional prompt stores the version code as checked.
            getContext().getUserSettings().setAppVersionChecked(getContext().getSessionInfo().getVersionCode());
        }
    }

    @Override
    public void onValueChanged(int id) {
        if ( id == BUTTON_UPDATE ) {
            getContext().openUpgradeAccountReminder().clearAll();
        } else {
            // Ids other than the update button, such as the close button, go to the base class.
            super.onValueChanged(id);
        }
    }
}
