/*
 * Configure-update step. It shows a status text, initializes the context's tracker with user
 * settings, timeline, session tracker and analytics, then runs the tracker's deleteGameData task
 * on the shared thread pool. Success proceeds to WAIT_FOR_DEVICE_ALIAS, and failure reports
 * CONFIGURE_UPDATE.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.DataModel;
import unnamed.ExecutorHolder;
import unnamed.GameDataCleaner;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.PlatformSettings;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;

public class StartupSequenceStateConfigureUpdate extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.WAIT_FOR_DEVICE_ALIAS;

	private final LobbyNavigator gameSettings;

	private final AppMvcController context;

	public StartupSequenceStateConfigureUpdate(StartupSequence flowController,
			AppMvcController context, LobbyNavigator gameSettings) {

		super(flowController, NEXT_STATE, context);
		this.gameSettings = gameSettings;
		this.context = context;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_configuring_update"));

		GameDataCleaner tracker = context.getTracker();
		// With no tracker, no task starts, and neither proceed nor reportError is called from this
		// method.
		if (tracker != null) {
			tracker.initialize(gameSettings.isMuted().getUserSettings(), gameSettings.getTimeline(),
					context.getSessionTracker(), context.getAnalytics());

			ResultTask.runOn(ExecutorHolder.threadPool, tracker.deleteGameData(context.provide(),
					gameSettings.isMuted().getVersionInfoModel(),
					(PlatformSettings) DataModel.getRootModel().getModel("PlatformSettings")))
					.setSuccessHandler(new ValueConsumer<Object>() {
						@Override
						public void accept(Object value) {
							LogFacade.info("[StartupSequenceStateConfigureUpdate] Configuration up to date. ");
							proceed();
						}
					})
					.setErrorHandler(new ValueCallback() {
						@Override
						public void onValue(Object value, String errorMessage) {
							// The task's own error message is dropped; the fixed
							// "loc_internal_error" key is sent as the message.
							reportError(StartupSequenceStates.CONFIGURE_UPDATE, "loc_internal_error");
						}
					}).start();
		}
	}

}
