/*
 * Startup state that runs a DownloaderInitStep on the thread pool and moves on to FETCH_GAME_LIST
 * once the chain reports success. Failures raised by the step or its listeners carry an Integer
 * code, 10 or INIT_DOWNLOADER, plus a localized message. That code and message are passed on to
 * reportError.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.ErrorCallback;
import unnamed.ExecutorHolder;
import unnamed.GameContext;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.SuccessCallback;
import unnamed.TaskChain;
import unnamed.VoidTask;

public class StartupSequenceStateInitDownloader extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_GAME_LIST;

    public StartupSequenceStateInitDownloader(StartupSequence stateMachine, AppMvcController model) {
        super(stateMachine, NEXT_STATE, model);
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        getFlowController().setStatusText(formatTitle(
                "loc_initializing_downloader"));
        initDownloader();
    }

    /**
     * Success here depends on the step being completed by DownloaderEventListener, not on process
     * returning.
     */
    private void initDownloader() {
        TaskChain.onExecutor(ExecutorHolder.threadPool, createDownloaderCallback())
                .setSuccessHandler(new SuccessCallback<Object>() {
                    @Override
                    public void accept(Object value) {
                        proceed();
                    }
                })
                .setErrorHandler(new ErrorCallback() {
                    @Override
                    public void onValue(Object value, String message) {
                        // Every failure value passed by DownloaderInitStep and its listeners is
                        // built with Integer.valueOf, so the cast holds for those failures.
                        reportError((Integer) value, message);
                    }
                })
                .start();
    }

    /**
     * Each call creates a new step bound to this state, so entering the state again starts a fresh
     * init.
     */
    private VoidTask createDownloaderCallback() {
        return new DownloaderInitStep(this);
    }

}
