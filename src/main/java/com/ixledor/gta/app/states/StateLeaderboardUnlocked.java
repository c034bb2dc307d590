/*
 * Popup telling the user that the leaderboard is now unlocked, with a title, a message and an OK
 * button. Pressing OK closes the popup and then reports the state as finished to the controller.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.controller.ButtonListener;

public class StateLeaderboardUnlocked extends StatePopupBase<AppEvents, GameContext> implements ButtonListener {

	//POPUP
	private static final String BUTTON_OK_TEXT = "loc_lock_ok";
	private static final String LABEL_MESSAGE_TEXT = "loc_lock_message";
	private static final String LABEL_TITLE_TEXT = "loc_lock_title";

	public static final int
	LABEL_TITLE =		IdGenerator.nextId(),
	LABEL_MESSAGE =		IdGenerator.nextId(),
	BUTTON_OK =			IdGenerator.nextId();
	
	
	/**
	 * CREATE
	 */
	public StateLeaderboardUnlocked(int zTransitionIn, int pTransitionOut, GameContext pContext,
									boolean pRunOnce, AppEvents pLeaderboardUnlocked) {
		super(zTransitionIn, pTransitionOut, pContext, pRunOnce, pLeaderboardUnlocked);
	}

	
	/**
	 * INIT
	 */
	@Override
	protected void initContent(ContentManager pContentManager) {
		super.initContent(pContentManager);

        pContentManager.addLabel(LABEL_TITLE, this.localize(LABEL_TITLE_TEXT));
        pContentManager.addLabel(LABEL_MESSAGE,	this.localize(LABEL_MESSAGE_TEXT));
        // Besides the upper-cased localized text, the button gets the "hint:ok" argument.
        pContentManager.addButton(BUTTON_OK,		this.localize(BUTTON_OK_TEXT).toUpperCase(),		"hint:ok");
	}

	
	@Override
    public void onButtonClicked(int pButtonID) {
		super.onButtonClicked(pButtonID);

        // Only BUTTON_OK is handled; other ids go to the base class alone.
        if (pButtonID == BUTTON_OK) {
            this.close();
			// Runs after close, so the controller is told the state finished once the popup has
			// been asked to close.
			getController().stateFinished(this);
        }
	}

}
