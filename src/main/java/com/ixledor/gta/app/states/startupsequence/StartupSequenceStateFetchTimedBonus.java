/*
 * Startup state that, when the client is logged in, sends a login request on the thread pool that
 * feeds the timed bonus component, then moves on to FETCH_JACKPOTSLOTS. The finalizer calls
 * proceed. A logged-out client proceeds at once without any request.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.GameContext;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.TaskChain;
import unnamed.TimedBonusComponent;

public class StartupSequenceStateFetchTimedBonus extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.FETCH_JACKPOTSLOTS;

    /**
     * Passed to the request built in onEnter, which receives the bonus data.
     */
    private TimedBonusComponent timedBonusComponent;

    public StartupSequenceStateFetchTimedBonus(StartupSequence parent, AppMvcController context, TimedBonusComponent timedBonusComponent) {
        super(parent, NEXT_STATE, context);
        this.timedBonusComponent = timedBonusComponent;
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        getFlowController().setStatusText(formatTitle("loc_fetching_bonus_info"));
        // Without a login the bonus request is skipped and startup continues, rather than failing.
        if (getGameContext().getNrgsClient().isLoggedIn()) {
            TaskChain.onExecutor(ExecutorHolder.threadPool, EurRequestFactory.newLoginRequest(
                    getGameContext().getNrgsClient(), timedBonusComponent))
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            proceed();
                        }
                    })
                    .start();
        } else {
            proceed();
        }
    }

}
