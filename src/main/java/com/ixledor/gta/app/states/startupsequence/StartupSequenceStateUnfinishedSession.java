/*
 * Startup state that resumes a game session left unfinished, then proceeds with NEXT_STATE -1.
 * When the current game model holds a started game id other than -1, resumeUnfinishedSession is
 * started with the client, the model, the navigator and the state machine. A started game id of -1
 * proceeds at once.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.CurrentGameModel;
import unnamed.GameContext;
import unnamed.GameListUseCases;
import unnamed.StartupSequence;

public class StartupSequenceStateUnfinishedSession extends StartupSequenceState {

    public static final int NEXT_STATE = -1;

    private CurrentGameModel unfinishedSession;
    private AppStateModel navigator;

    public StartupSequenceStateUnfinishedSession(StartupSequence stateMachine, AppMvcController context, CurrentGameModel unfinishedSession, AppStateModel navigator) {
        super(stateMachine, NEXT_STATE, context);
        this.unfinishedSession = unfinishedSession;
        this.navigator = navigator;
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        if (unfinishedSession.getStartedGameId() == -1) {
            proceed();
        } else {
            // The Runnable passed here is this branch's only route to proceed.
            GameListUseCases.resumeUnfinishedSession(getGameContext().getNrgsClient(), unfinishedSession, navigator, getGameContext().getStateMachine2(), 0, new Runnable() {
                @Override
                public void run() {
                    proceed();
                }
            }).start();
        }
    }

}
