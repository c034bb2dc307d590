/*
 * Startup state that restores pending purchases through the purchase component, then moves on to
 * FETCH_TIMED_BONUS without waiting for their outcome. While the state is active it listens on the
 * coin shop component. Each success or error reported there posts a pending-purchase success or
 * failure message to the lobby queue, provided a navigator is set. Exceptions from
 * restorePurchases are printed and do not stop startup.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.CoinShopComponent;
import unnamed.GameContext;
import unnamed.GameDataProvider;
import unnamed.ErrorStatus;
import unnamed.PurchaseListener;
import unnamed.PurchaseData;
import unnamed.PurchaseInitiator;
import unnamed.PurchaseVerifier;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;

public class StartupSequenceStateResumePurchase extends StartupSequenceState implements PurchaseListener {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_TIMED_BONUS;

    /**
     * Supplies the verifier and the initiator used in onEnter.
     */
    private GameDataProvider purchaseComponent;
    private CoinShopComponent shopComponent;
    private AppStateModel navigator;

    public StartupSequenceStateResumePurchase(StartupSequence parent, AppMvcController context, GameDataProvider purchaseComponent, CoinShopComponent shopComponent, AppStateModel navigator) {
        super(parent, NEXT_STATE, context);
        this.purchaseComponent = purchaseComponent;
        this.shopComponent = shopComponent;
        this.navigator = navigator;
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        // Registered before restoring, so results reported during restorePurchases reach this
        // state. It is removed again in onExit(int).
        shopComponent.addListener(this);
        getFlowController().setStatusText(formatTitle(
                "loc_startup_pending_purchase"));
        PurchaseVerifier verifier = purchaseComponent.getState();
        PurchaseInitiator initiator = purchaseComponent.getResources();
        try {
            initiator.restorePurchases(shopComponent, shopComponent, verifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // proceed runs right after restorePurchases returns. Outcomes reported later reach this
        // listener only until onExit removes it.
        proceed();
    }

    @Override
    public void onExit(int token) {
        super.onExit(token);
        shopComponent.removeListener(this);
    }

    @Override
    public void onSuccess(String consumedId, PurchaseData transactionData) {
        // With a null navigator the outcome is not forwarded to the lobby.
        if (navigator != null) {
            navigator.postMessageTo(AppStateModel.MessageType.PENDING_PURCHASE_SUCCESS, AppStateModel.MessageQueueType.LOBBY);
        }
    }

    /**
     * A cancelled purchase posts no message.
     */
    @Override
    public void onCancel(String consumedId) {

    }

    @Override
    public void onError(String transactionId, ErrorStatus err) {
        if (navigator != null) {
            navigator.postMessageTo(AppStateModel.MessageType.PENDING_PURCHASE_FAILURE, AppStateModel.MessageQueueType.LOBBY);
        }
    }

}
