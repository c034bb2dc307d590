/*
 * Shows the syncing-progress text and runs AdvantageHelper's free-spin award task on the shared
 * thread pool. The task gets getNrgsClient(), userProfile, the game-list component's list model,
 * user settings and the bonus handler. Like the other fetch steps here, it sets no error handler
 * and proceeds to FETCH_PROMOTIONS from the finalizer.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.ExecutorHolder;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.UserProfile;

public class StartupSequenceStateFetchLastPlayedGames extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.FETCH_PROMOTIONS;

	private final UserProfile userProfile;

	public StartupSequenceStateFetchLastPlayedGames(StartupSequence flowController,
			AppMvcController context, UserProfile userProfile) {
		super(flowController, NEXT_STATE, context);
		this.userProfile = userProfile;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_syncing_user_progress"));

		// The list model is looked up through the component provider on each entry rather than
		// held in a field.
		GameListModel gameListModel = ((GameListComponent) getOwner().getComponentProvider()
				.get(GameListComponent.COMPONENT_KEY)).getModels().getListModel();

		ResultTask.runOn(ExecutorHolder.threadPool, AdvantageHelper.createFreeSpinAwardTask(
				getOwner().getNrgsClient(), userProfile,
				gameListModel, getOwner().getUserSettings(), getOwner().getBonusHandler()))
				.setFinalizer(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				})
				.start();

	}

}
