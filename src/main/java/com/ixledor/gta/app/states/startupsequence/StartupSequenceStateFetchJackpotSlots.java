/*
 * Jackpot-slots step. It shows a status text and runs a request built by EurRequestFactory from
 * getNrgsClient(), userProfile and gameListModel on the shared thread pool. No error handler is
 * set and reportError is not called; moving on to FETCH_GAME_ICON_DOWNLOAD_SIZE is left to the
 * finalizer.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.GameListModel;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.UserProfile;

public class StartupSequenceStateFetchJackpotSlots extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.FETCH_GAME_ICON_DOWNLOAD_SIZE;

	private UserProfile userProfile;

	private GameListModel gameListModel;

	public StartupSequenceStateFetchJackpotSlots(StartupSequence flowController,
			AppMvcController context, UserProfile userProfile, GameListModel gameListModel) {
		super(flowController, NEXT_STATE, context);

		this.userProfile = userProfile;
		this.gameListModel = gameListModel;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_fetching_jackpot_slots"));
		ResultTask.runOn(ExecutorHolder.threadPool, EurRequestFactory.newEurRequest(
				getOwner().getNrgsClient(), userProfile, gameListModel))
				.setFinalizer(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				})
				.start();
	}

}
