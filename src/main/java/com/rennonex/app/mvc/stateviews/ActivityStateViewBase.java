/*
 * Connects an Activity to a state machine that subclasses supply through getStateMachine.
 * attachStateMachine hands this activity to the current state's view when that view accepts one.
 * The back button pops a state on the UI thread, and menu preparation sends an event to the
 * current state. Each of these does nothing when no machine is available.
 */
package com.rennonex.app.mvc.stateviews;

import android.app.Activity;
import android.view.Menu;

import com.rennonex.app.mvc.states.StateMachine;

import unnamed.ActivityStateView;
import unnamed.StateAndHandlersEvent;
import unnamed.StateAndHandlersMessage;
import unnamed.StateView;

/**
 * Activity that attaches itself to the view of the current state of a state machine.
 */
public abstract class ActivityStateViewBase extends Activity {

    /**
     * A null argument falls back to getStateMachine. The activity is attached only when the
     * current state's view implements ActivityStateView; any other view is left alone.
     */
    public void attachStateMachine(StateMachine stateMachine) {
        if (stateMachine == null)
            stateMachine = getStateMachine();

        StateView activeStateView = null;
        if (stateMachine != null) {
            activeStateView = stateMachine.getCurrentState().getLayout();
        }
        if (activeStateView instanceof ActivityStateView) {
            ((ActivityStateView) activeStateView).attachActivity(this);
        }
    }

    protected abstract StateMachine getStateMachine();

    @Override
    public void onBackPressed() {
        // runOnUiThread runs the pop at once when already on the UI thread, and posts it
        // otherwise.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StateMachine stateMachine = getStateMachine();
                if (stateMachine != null) {
                    stateMachine.popState(StateAndHandlersMessage.getInstance());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the system go on to call onPrepareOptionsMenu whenever the menu is
        // about to show.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        StateMachine stateMachine = getStateMachine();
        if (stateMachine != null) {
            stateMachine.getCurrentState().handleEvent(StateAndHandlersEvent.getInstance());
        }

        // Returning false keeps the menu from showing, so forwarding the event to the state is the
        // only effect here.
        return false;
    }

}
