/*
 * Maintenance check in the startup sequence. It moves on at once when AdvantageHelper reports no
 * maintenance mode; otherwise it stays here until a BroadcastSignal arrives.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.BroadcastSignal;
import unnamed.StateMessage;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.VipMessageBoxState;

public class StartupSequenceStateCheckMaintenance extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.DOWNLOAD_THEME_ASSETS;

	public StartupSequenceStateCheckMaintenance(StartupSequence flowController,
			AppMvcController context) {
		super(flowController, NEXT_STATE, context);
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		if (!AdvantageHelper.isMaintenanceMode(getOwner())) {
			proceed();
		}
	}

	@Override
	public void onEvent(StateMessage message) {
		super.onEvent(message);

		if (message instanceof BroadcastSignal) {
			// A message box on top of getStateMachine2 is removed before the configure-update part
			// is restarted.
			if (getOwner().getStateMachine2().getCurrentState().getStateId() == VipMessageBoxState.StateIds.MESSAGE_BOX) {
				getOwner().getStateMachine2().popState(null);
			}
			getFlowController().restartConfigureUpdate();
		}
	}

}
