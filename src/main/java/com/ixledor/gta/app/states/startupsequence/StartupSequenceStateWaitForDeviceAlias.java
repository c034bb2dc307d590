/*
 * Startup state that polls the device alias store every 100 ms until a non-empty alias is
 * available, then moves on to FETCH_GEO_IP. Each poll that finds no alias schedules a retry
 * command on the state machine. onEvent runs the next check when that command arrives, so polling
 * continues with no limit on the number of attempts.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.AppCommand;
import unnamed.GameContext;
import unnamed.IdGenerator;
import unnamed.LocaleProvider;
import unnamed.StateMessage;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;

public class StartupSequenceStateWaitForDeviceAlias extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_GEO_IP;
    /**
     * Unique id, taken from IdGenerator once when the class loads, that marks this state's own
     * retry commands.
     */
    public static final int COMMAND_RETRY_DEVICE_ALIAS = IdGenerator.nextId();

    private final LocaleProvider deviceAliasStore;

    public StartupSequenceStateWaitForDeviceAlias(StartupSequence parent, AppMvcController context, LocaleProvider deviceAliasStore) {
        super(parent, NEXT_STATE, context);
        this.deviceAliasStore = deviceAliasStore;
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        getFlowController().setStatusText(formatTitle(
                "loc_configuring_update") + "(2)");
        retryDeviceAlias();
    }

    private void retryDeviceAlias() {
        String deviceAlias = deviceAliasStore.getDeviceAlias();
        // Null and empty aliases both count as missing. The return makes sure no retry is
        // scheduled after proceeding.
        if (deviceAlias != null && deviceAlias.length() > 0) {
            proceed();
            return;
        }
        // schedule the next check through a retry command
        getMachine().scheduleEvent(AppCommand.obtain(COMMAND_RETRY_DEVICE_ALIAS), 100L);
    }

    @Override
    public void onEvent(StateMessage message) {
        super.onEvent(message);
        // Every message first goes to the superclass, and only this state's retry command triggers
        // another check.
        if (message instanceof AppCommand && ((AppCommand) message).command == COMMAND_RETRY_DEVICE_ALIAS) {
            retryDeviceAlias();
        }
    }


}
