/*
 * Daily-bonus step. It shows a status text and runs userFunController's refresh task on the shared
 * thread pool. There is no error handler and no reportError call here; moving on to
 * RESUME_PURCHASE is left to the finalizer rather than a success handler.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.ExecutorHolder;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.UserFunController;

public class StartupSequenceStateFetchDailyBonus extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.RESUME_PURCHASE;

	private final UserFunController userFunController;

	public StartupSequenceStateFetchDailyBonus(StartupSequence flowController,
			AppMvcController context, UserFunController userFunController) {
		super(flowController, NEXT_STATE, context);

		this.userFunController = userFunController;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_fetching_shop_promotions") + "(2)");
		ResultTask.runOn(ExecutorHolder.threadPool, userFunController.createRefreshTask())
				.setFinalizer(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				})
				.start();
	}
}
