/*
 * Holds a busy state while user data is reloaded after a user switch. Entering the state raises
 * the busy flag and leaving it lowers the flag. When the state resumes with Boolean.TRUE, it
 * fetches the user data and, on success, runs the primary sync chain, whose finalizer reports the
 * game as ready. An error with an Integer code shows an error dialog.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import unnamed.AppMvcController;
import unnamed.CoinShopModel;
import unnamed.ErrorDialogs;
import unnamed.EurRequestFactory;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.ResultTask;
import unnamed.StringLookup;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;

public class StateUpdateUserAfterUserSwitch
extends BusyComponentState<LobbyNavigator, AppMvcController> {
    public StateUpdateUserAfterUserSwitch(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void onEnter2(int fromState, Object data) {
        super.onEnter2(fromState, data);
        // This state instance is the busy key, and onExit lowers the flag with the same key.
        setBusyFor(this, true);
    }

    @Override
    public void onExit(int toState) {
        super.onExit(toState);
        setBusyFor(this, false);
    }

    @Override
    public void onResume2(int fromState, final Object data) {
        super.onResume2(fromState, data);
        // Only Boolean.TRUE starts the reload; null or any other value does nothing.
        if ( Boolean.TRUE.equals(data) ) {
            final LoginComponent loginComponent = (LoginComponent) getComponent(LoginComponent.COMPONENT_KEY);
            // The wallet is read before the fetch starts and passed to the sync chain later.
            final CoinShopModel coinShop = getOwner().getShopManager().getModel3().getWallet();
            ResultTask.of(loginComponent.fetchUserData(false)).setSuccessHandler(new ValueConsumer<Object>() {
                @Override
                public void accept(Object unused) {
                    // The sync chain runs only after the user-data fetch succeeds, and onGameReady
                    // is called from its finalizer.
                    EurRequestFactory.buildPrimarySyncChain(getContext(), loginComponent.getUserSession(), coinShop).setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            getOwner().onGameReady();
                        }
                    }).start();
                }
            }).setErrorHandler(new ValueCallback() {
                @Override
                public void onValue(Object code, String message) {
                    // Errors whose code is not an Integer produce no dialog.
                    if ( code instanceof Integer ) {
                        showError(((Integer) code).intValue(), message);
                    }
                }
            }).start();
        }
    }

    private void showError(int code, String message) {
        StringLookup stringLookup = getOwner().getModel().getStringLookup();
        // The localizer gives the title from the code alone; when message is null, the body comes
        // from the same code looked up for this class.
        ErrorDialogs.showError(getOwner().getLocalizer().getMessage(code),
            message == null ? getOwner().getLocalizer().getMessage(code, getClass()) : message, stringLookup);
    }
}
