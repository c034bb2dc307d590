/*
 * Popup that explains levels and level rewards, made of five localized labels and an OK button.
 * initContent builds the labels and registers this state for button presses. Pressing OK closes
 * the popup with the result false.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.controller.ButtonListener;

public class StateLevelUpInfo extends StatePopupBase<AppEvents, GameContext> implements ButtonListener {
	//POPUP
	private static final String BUTTON_OK_TEXT = "loc_level_up_info_button";
	private static final String LABEL_LEVEL_BODY_TEXT = "loc_level_up_info_level_body";
	private static final String LABEL_LEVEL_TITLE_TEXT = "loc_level_up_info_level_title";
	private static final String LABEL_REWARD_BODY_TEXT = "loc_level_up_info_reward_body";
	private static final String LABEL_REWARD_TITLE_TEXT = "loc_level_up_info_reward_title";
	private static final String LABEL_TITLE_TEXT = "loc_level_up_info_title";

	public static final int
	LABEL_TITLE =		IdGenerator.nextId(),
	LABEL_LEVEL_TITLE =		IdGenerator.nextId(),
	LABEL_LEVEL_BODY =		IdGenerator.nextId(),
	LABEL_REWARD_TITLE =		IdGenerator.nextId(),
	LABEL_REWARD_BODY =		IdGenerator.nextId(),
	BUTTON_OK =			IdGenerator.nextId();
	
	/**
	 * CREATE
	 */
	public StateLevelUpInfo(int zTransitionIn, int pTransitionOut, GameContext pContext,
							boolean pRunOnce, AppEvents pLevelUpInfo) {
		super(zTransitionIn, pTransitionOut, pContext, pRunOnce, pLevelUpInfo);
	}

	
	/**
	 * INIT
	 */
	@Override
	protected void initContent(ContentManager pContentManager) {
		super.initContent(pContentManager);

		pContentManager.addLabel(LABEL_TITLE, localize(LABEL_TITLE_TEXT));
		pContentManager.addLabel(LABEL_LEVEL_TITLE, localize(LABEL_LEVEL_TITLE_TEXT));
		pContentManager.addLabel(LABEL_LEVEL_BODY, localize(LABEL_LEVEL_BODY_TEXT));
		pContentManager.addLabel(LABEL_REWARD_TITLE, localize(LABEL_REWARD_TITLE_TEXT));
		pContentManager.addLabel(LABEL_REWARD_BODY, localize(LABEL_REWARD_BODY_TEXT));
		// The button text is the upper-cased localized key, and "ok" is passed as the button's
		// extra argument.
		pContentManager.addButton(BUTTON_OK, 		localize(BUTTON_OK_TEXT).toUpperCase(),			"ok");

		// Without this registration, onButtonClicked would not receive presses from this content.
		pContentManager.getButtonDispatcher().register(this);
	}

	@Override
    public void onButtonClicked(int pButtonID) {
		super.onButtonClicked(pButtonID);
        // The fixed false result is the value returned to whoever opened this popup.
        if (pButtonID == BUTTON_OK) {
            	//--Close popup
            	closeWithResult(false);
        }
	}
}
