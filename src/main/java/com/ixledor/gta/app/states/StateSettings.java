/*
 * A settings popup that holds four child components: the app settings screen, the transaction
 * history, the profile update and the GDPR consent controller. prepare builds the children and
 * adds them. onEnter2 stores an Integer tab index as a view option, and when the entry transition
 * completes, the history gets its all-checkbox set and the profile component fetches the user
 * state. Events reach the base class first and are then passed to the settings screen.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AppMvcController;
import unnamed.ConsentState;
import unnamed.ControllerFacade;
import unnamed.StateMessageListener;
import unnamed.GameListComponent;
import unnamed.GdprConsentController;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.StateMessage;
import unnamed.SettingsScreen;
import unnamed.TimedBonusComponent;
import unnamed.TransactionHistoryState;
import unnamed.UpdateProfileComponent;
import unnamed.UserFunController;

public class StateSettings
extends StatePopupBase<LobbyNavigator, AppMvcController>
implements StateMessageListener {
    /**
     * The value stored under this key is the Integer that onEnter2 received as data.
     */
    public static final String PROPERTY_NAVIGATE_TO_TAB = "propertyNavigateToTab";
    public static final int LABEL_TITLE = IdGenerator.nextId();

    /**
     * Set in prepare and used in onInTransitionComplete, so prepare must run before the transition
     * completes.
     */
    private TransactionHistoryState twistOverview;
    private SettingsScreen appSettings;
    private UpdateProfileComponent updateProfile;

    public StateSettings(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void onEnter2(int fromState, Object data) {
        super.onEnter2(fromState, data);

        // Data that is not an Integer leaves the tab option unset.
        if ( data instanceof Integer ) {
            viewNode().getView().putOption(PROPERTY_NAVIGATE_TO_TAB, data);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // The settings screen receives the timed-bonus and game-list components, so both must
        // already be registered under their keys.
        appSettings = new SettingsScreen(this, LobbyNavigator.ComponentKeys.APP_SETTINGS, getOwner(), (TimedBonusComponent) getComponent(TimedBonusComponent.COMPONENT_KEY),
                (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY));
        addChild(appSettings);
        twistOverview = new TransactionHistoryState(this, LobbyNavigator.ComponentKeys.TWIST_OVERVIEW, (UserFunController) getComponent(UserFunController.COMPONENT_KEY));
        addChild(twistOverview);
        updateProfile = new UpdateProfileComponent(this, UserFunController.RegisterViewIds.UPDATE_PROFILE, (UserFunController) getComponent(UserFunController.COMPONENT_KEY), getOwner());
        addChild(updateProfile);
        // The consent is built to accept with a date and to use CHANGE for both the response and
        // the action.
        ConsentState consentState = new ConsentState.ConsentStateBuilder().setAcceptMode(ConsentState.AcceptMode.ACCEPT_AND_DATE).setResponse(ConsentState.ConsentResponse.CHANGE).setAction(ConsentState.ConsentAction.CHANGE).build();
        GdprConsentController gdprController = new GdprConsentController(this, LobbyNavigator.ComponentKeys.GDPR, consentState, getOwner());
        addChild(gdprController);
        // Links two of the children: the profile component reports to the GDPR controller as its
        // listener.
        updateProfile.setListener(gdprController);
    }
    
    @Override
    public void onInTransitionComplete(int fromState, Object data) {
        super.onInTransitionComplete(fromState, data);
        // On each completed entry transition, the history's all-checkbox is set to true before the
        // profile fetch starts.
        twistOverview.onFlagChanged(TransactionHistoryState.CHECKBOX_ALL, true);
        updateProfile.fetchUserState();
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, getString("loc_settings"));
    }

    @Override
    public void onEvent(StateMessage msg) {
        super.onEvent(msg);
        // Only the app settings child gets events here, after the base class has handled them.
        appSettings.onEvent(msg);
    }
}
