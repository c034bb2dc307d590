/*
 * Game-list step. It shows a status text and starts GameListUseCases.loadFeatured on
 * gameListSource, with false as the second argument. Success proceeds to LOGIN. On failure, the
 * value given to the error handler becomes the error code passed on to the flow controller.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.GameListComponent;
import unnamed.GameListUseCases;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;

public class StartupSequenceStateFetchGameList extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.LOGIN;

	private GameListComponent gameListSource;

	public StartupSequenceStateFetchGameList(StartupSequence flowController,
			AppMvcController context, GameListComponent gameListSource) {

		super(flowController, NEXT_STATE, context);
		this.gameListSource = gameListSource;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_initializing_downloader") + "(3)");

		GameListUseCases.loadFeatured(gameListSource, false)
				.setSuccessHandler(new ValueConsumer<Object>() {
					@Override
					public void accept(Object value) {
						proceed();
					}
				})
				.setErrorHandler(new ValueCallback() {
					@Override
					public void onValue(Object value, String errorMessage) {
						// The error value must be a non-null Integer, since it is cast and unboxed
						// here.
						reportError((Integer) value, errorMessage);
					}
				}).start();
	}
}
