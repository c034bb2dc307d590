/*
 * Popup that shows a leaderboard result: a rank message and a formatted reward amount taken from a
 * LeaderboardScore passed as the transition argument. The score is held from onEnter until onLeave
 * clears it. Pressing OK with a reward whose bonusId is not negative starts a bonus claim chain,
 * which closes the popup on success and shows an error box on failure. Otherwise OK just closes
 * the popup.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.LeaderboardScore;
import com.ixledor.gta.app.util.BonusClaimRequest;
import com.rennonex.app.core.network.Response;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.errors.ErrorTextProvider;
import com.rennonex.app.mvc.components.message_box.MessageBoxHelper;
import com.rennonex.app.mvc.components.nrgs_user_core.UserCoreComponent;
import com.rennonex.app.mvc.components.nrgs_user_fun.UserFunComponent;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.mvc.controller.ButtonListener;
import com.rennonex.async.ErrorListener;
import com.rennonex.async.TaskChain;
import com.rennonex.common.Callback;

import java.util.Hashtable;

public class StateLeaderboardScore extends BusyComponentState<AppEvents, GameContext> implements ButtonListener {

	// POPUP
	private static final String BUTTON_OK_TEXT = "loc_score_ok";
	private static final String LABEL_MESSAGE_TEXT = "loc_score_message";
	private static final String LABEL_PRICE_TEXT = "loc_score_price";
	private static final String LABEL_TITLE_TEXT = "loc_score_title";
	
	//ANIMATION
	public static final int ANIM_POPUP =		IdGenerator.nextId();

	public static final int
	LABEL_TITLE =		IdGenerator.nextId(),
	LABEL_MESSAGE =		IdGenerator.nextId(),
	LABEL_PRICE =		IdGenerator.nextId(),
	LABEL_VALUE =		IdGenerator.nextId(),
	
	BUTTON_OK =			IdGenerator.nextId();
	
	//ELEMENTS:
	
	private LeaderboardScore score;
	
	/**
	 * CREATE
	 */
	public StateLeaderboardScore(int zTransitionIn, int pTransitionOut, GameContext pContext, boolean pRunOnce, AppEvents pLeaderboardState) {
		super(zTransitionIn, pTransitionOut, pContext, pRunOnce, pLeaderboardState);
	}

	@Override
	public void onLeave(int pContextID) {
		super.onLeave(pContextID);
		// Clearing the score keeps a later entry without a LeaderboardScore argument from claiming
		// the previous reward.
		this.score = null;
	}
	
	/**
	 * INIT
	 */
	@Override
	public void onEnter(int pContextID, Object pArgsTransition) {
		super.onEnter(pContextID, pArgsTransition);
		// With any other argument, the message and value labels keep their current text, which is
		// empty after initContent.
		if (pArgsTransition instanceof LeaderboardScore) {
			this.score = (LeaderboardScore) pArgsTransition;
			getView().getStateView().setText(LABEL_VALUE, getApp().getTwistFormatter().format(this.score.getReward().amount, false));
			// The localized message has "$rank" replaced by the rank, so rank 3 puts "3" in its
			// place.
			getView().getStateView().setText(LABEL_MESSAGE, getApp().getLocalizer().format(LABEL_MESSAGE_TEXT, new Hashtable<String, String>() {
				{
					this.put("$rank", String.valueOf(score.getRank()));
				}
			}));
		}
	}

	@Override
	protected void initContent(ContentManager pContentManager) {
		super.initContent(pContentManager);
		pContentManager.addLabel(LABEL_TITLE, localize(LABEL_TITLE_TEXT));
		pContentManager.addLabel(LABEL_MESSAGE, "");
		pContentManager.addLabel(LABEL_PRICE, localize(LABEL_PRICE_TEXT));
		pContentManager.addLabel(LABEL_VALUE, "");
		pContentManager.addButton(BUTTON_OK, localize(BUTTON_OK_TEXT).toUpperCase(), null);

		pContentManager.getButtonDispatcher().register(this);
	}

	@Override
	public void onTransitionIn(int pContextID, Object pArgsTransition) {
		super.onTransitionIn(pContextID, pArgsTransition);
		
		// Plays the popup animation each time the state transitions in.
		getView().getContent().getAnimations().play(ANIM_POPUP, null);
	}

	/**
	 *  Claims the won reward if there is one, otherwise just closes the popup.
	 */
	@Override
	public void onButtonClicked(int pButtonID) {
		if (pButtonID == BUTTON_OK) {
			// A bonusId of 0 still counts as claimable; only a negative id, a missing reward or a
			// missing score leads straight to close.
			if (this.score != null && this.score.getReward() != null && this.score.getReward().bonusId >= 0) {
				UserCoreComponent userCore = (UserCoreComponent) getComponent(UserCoreComponent.COMPONENT_KEY);
				UserFunComponent userFun = (UserFunComponent) getComponent(UserFunComponent.COMPONENT_KEY);

				// Each click creates its busy handler with a fresh IdGenerator id. The claim uses
				// the reward, both user components and the app request context.
				TaskChain.start(BonusClaimRequest.create(score.getReward(), userCore, userFun, createBusyHandler(Integer.valueOf(IdGenerator.nextId())), getApp().getRequestContext(), true))
					.onSuccess(new Callback<Object[]>() {
						@Override
						public void onResult(Object[] pNetworkResponse) {
							close();
						}
					})
					.onError(new ErrorListener() {
						@Override
						public void onError(Object cause, String pErrorMessage) {
							String title = "";
							String message = "";
							// A Response error takes its title and message from the error text
							// provider, keyed by its code and this class; any other cause falls
							// back to fixed localization keys. Either way MessageBoxHelper
							// resolves them through the localizer.
							if (cause instanceof Response) {
								ErrorTextProvider locator = getApp().getErrorTexts();
								Response error = (Response) cause;
								title = locator.getTitle(error.getCode());
								message = locator.getMessage(error.getCode(), StateLeaderboardScore.this.getClass());
							} else {
								title = "loc_error";
								message = "loc_cant_claim_bonus";
							}

							MessageBoxHelper.showError(title, message, getApp().getLocalizer());
						}
					})
					.execute();
			} else {
				close();
			}
		}
	}
}
