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

/**
 * Busy state shown while the user's data is reloaded after switching users.
 */
public class StateUpdateUserAfterUserSwitch
extends BusyComponentState<LobbyNavigator, AppMvcController> {
    public StateUpdateUserAfterUserSwitch(int stateId, int viewId, AppMvcController context, boolean owner, LobbyNavigator navigator) {
        super(stateId, viewId, context, owner, navigator);
    }

    @Override
    public void onEnter2(int arg, Object obj) {
        super.onEnter2(arg, obj);
        // Busy is keyed by this state and cleared again in onExit.
        setBusyFor(this, true);
    }

    @Override
    public void onExit(int arg) {
        super.onExit(arg);
        setBusyFor(this, false);
    }

    @Override
    public void onResume2(int arg, final Object obj) {
        super.onResume2(arg, obj);
        // Only a resume argument of Boolean.TRUE starts the reload. Null or false does nothing.
        if ( Boolean.TRUE.equals(obj) ) {
            final LoginComponent loginComponent = (LoginComponent) getComponent(LoginComponent.COMPONENT_KEY);
            final CoinShopModel coinShop = getOwner().getShopManager().getModel3().getWallet();
            // The sequence is: fetch user data, then run the primary sync chain. onGameReady is
            // called from that chain's finalizer, not from a success handler.
            ResultTask.of(loginComponent.fetchUserData(false)).setSuccessHandler(new ValueConsumer<Object>() {
                @Override
                public void accept(Object unused) {
                    EurRequestFactory.buildPrimarySyncChain(getContext(), loginComponent.getUserSession(), coinShop).setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            getOwner().onGameReady();
                        }
                    }).start();
                }
            }).setErrorHandler(new ValueCallback() {
                @Override
                public void onValue(Object code, String str) {
                    // Only Integer error codes open a dialog. Other error values are dropped
                    // silently.
                    if ( code instanceof Integer ) {
                        showError(((Integer) code).intValue(), str);
                    }
                }
            }).start();
        }
    }

    private void showError(int code, String str) {
        StringLookup stringLookup = getOwner().getModel().getStringLookup();
        // The title comes from the code. The text is the given string, or else the class-specific
        // message for that code.
        ErrorDialogs.showError(getOwner().getLocalizer().getMessage(code),
            str == null ? getOwner().getLocalizer().getMessage(code, getClass()) : str, stringLookup);
    }
}
