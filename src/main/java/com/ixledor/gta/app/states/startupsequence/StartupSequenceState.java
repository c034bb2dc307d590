/*
 * Base for each step of the startup sequence. It holds the flow controller and the id of the state
 * that follows. It records when the step was entered and logs how long it ran on exit. Subclasses
 * call proceed when their work is done, which moves the state machine to nextStateId or reports
 * completion. They call reportError to send a failure to the flow controller instead. Both calls
 * do nothing while getOwner().initialize() returns false.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.ClassNameAbbreviator;
import unnamed.LogFacade;
import unnamed.StartupSequence;
import unnamed.State;

public class StartupSequenceState extends State<AppMvcController> {

	private final StartupSequence flowController;

	private final int nextStateId;

	private long startTimeMillis;

	public StartupSequenceState(StartupSequence flowController, int nextStateId, AppMvcController context) {
		super(context);
		this.flowController = flowController;
		this.nextStateId = nextStateId;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);
		// This is set on every entry, so the duration logged in onExit covers only the latest
		// visit.
		startTimeMillis = System.currentTimeMillis();
	}

	@Override
	public void onExit(int nextState) {
		super.onExit(nextState);

		long timeMillis = System.currentTimeMillis();
		LogFacade.info(getClass().getSimpleName() + " ran for " + (timeMillis - startTimeMillis) + " ms");
	}

	protected void proceed() {
		// The cast selects the Object overload, so the next state receives null data.
		proceed((Object) null);
	}

	protected void proceed(Object data) {
		if (getOwner().initialize()) {
			// -1 marks the last state of the sequence
			if (nextStateId == -1) {
				getFlowController().onComplete(StartupSequence.ACTION_STARTUP_SEQUENCE, null);
			} else {
				getMachine().transitionTo(nextStateId, data);
			}
		}
	}

	protected final void reportError(int errorCode, String errorMessage) {
		if (getOwner().initialize()) {
			flowController.onError(StartupSequence.ACTION_STARTUP_SEQUENCE, errorCode, errorMessage);
		}
	}

	protected StartupSequence getFlowController() {
		return flowController;
	}

	String formatTitle(String taskName) {
		return localize(taskName) + ClassNameAbbreviator.abbreviate(getClass(), " (#") + ")";
	}

}
