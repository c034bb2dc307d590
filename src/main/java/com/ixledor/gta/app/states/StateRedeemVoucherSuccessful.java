/*
 * Popup that confirms a redeemed voucher and shows the amount gained. The amount must arrive as a
 * Long transition argument. onEnter formats it into the gain label, and any other argument closes
 * the popup at once. The single button also closes it.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.TwistFormatter;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.controller.ButtonListener;

public class StateRedeemVoucherSuccessful extends StatePopupBase<AppEvents, GameContext> implements ButtonListener {

	//POPUP
	public static final int
		LABEL_TITLE =		IdGenerator.nextId(),
		LABEL_SUB_TITLE =	IdGenerator.nextId(),

		LABEL_TEXT =		IdGenerator.nextId(),
		LABEL_TWIST_GAIN = 	IdGenerator.nextId(),
		BUTTON_AWESOME =	IdGenerator.nextId();

	/**
	 * CREATE
	 */
	public StateRedeemVoucherSuccessful(int zTransitionIn, int pTransitionOut, GameContext pContext, boolean pRunOnce, AppEvents pRedeemVoucherSuccessful) {
		super(zTransitionIn, pTransitionOut, pContext, pRunOnce, pRedeemVoucherSuccessful);
	}


	/**
	 * INIT
	 */
	@Override
	public void onEnter(int pContextID, Object pArgsTransition) {
		super.onEnter(pContextID, pArgsTransition);

		// Only a Long is accepted; an Integer or null argument fails the check and the popup
		// closes without showing an amount.
		if (pArgsTransition instanceof Long) {
			TwistFormatter twistFormatter = getApp().getTwistFormatter();
			// The amount is formatted by the app's TwistFormatter with false as its second
			// argument, the same call the leaderboard score popup uses.
			getView().getPopupView().setText(LABEL_TWIST_GAIN, twistFormatter.format( (Long)pArgsTransition, false));
		} else {
			close();
		}
	}

	@Override
	protected void initContent(ContentManager pContentManager) {
		super.initContent(pContentManager);

		pContentManager.addLabel(LABEL_TITLE, this.localize("loc_redeem_voucher_successful_title"));
		pContentManager.addLabel(LABEL_SUB_TITLE, this.localize("loc_redeem_voucher_successful_sub_title"));
		pContentManager.addLabel(LABEL_TEXT, this.localize("loc_redeem_voucher_successful_text"));
		// Starts without text and is filled by onEnter on each entry.
		pContentManager.addLabel(LABEL_TWIST_GAIN,				null);
		pContentManager.addButton	(BUTTON_AWESOME, this.localize("loc_redeem_voucher_successful_button").toUpperCase(), 	null);

		pContentManager.getButtonDispatcher().register(this);
	}


	@Override
	public void onButtonClicked(int pButtonID) {
		super.onButtonClicked(pButtonID);
		
		// Only BUTTON_AWESOME closes the popup; other ids go to the base class alone.
		if (pButtonID == BUTTON_AWESOME) {
			close();
		}
	}
}
