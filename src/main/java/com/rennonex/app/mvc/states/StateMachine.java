/*
 * Keeps a stack of screen states: the current state sits in currentState, and the states beneath
 * it sit in stateStack, bottom first. Push, change, the pop methods and popAllStates are posted to
 * the context's input executor and run under lock. All but popAllStates end in changeStateImpl,
 * which winds down the current state before entering the next one. When the outgoing view reports
 * an item for the next state id, locking that view is deferred: TransitionState records a nonce,
 * and onTransitionOutComplete with that nonce finishes the hand-off. dispatchEvent sends messages
 * to the current state, to stacked states for broadcasts, and to observers.
 */
package com.rennonex.app.mvc.states;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LogFacade;
import unnamed.Logging;
import unnamed.ComponentProvider;
import unnamed.MvcLog;
import unnamed.IdGenerator;
import unnamed.StateMessage;
import unnamed.StateAndHandlersMessage;
import unnamed.StateAndHandlersSignal;
import unnamed.StateMessageListener;
import unnamed.StateFactory;
import unnamed.StateDebugListener;
import unnamed.BackPressHandler;
import unnamed.StateView;
import unnamed.StateBase;

public class StateMachine {
	/**
	 * Bookkeeping for one out-transition at a time: the view being left, the view being entered,
	 * the nonce the outgoing view must echo back, and whether the entering state still waits for
	 * it.
	 */
	public static class TransitionState {
		public StateView enterView;
		public StateView exitView;

		public StateBase nextState;

		public Object params;

		/**
		 * Holds the id handed to the outgoing view in performOutTransition; it is set to -1 by
		 * clearExitView, so a later completion call with the old id no longer matches.
		 */
		public int nonce;
		public int previousStateId;
		/**
		 * Written only when an out-transition starts (from the outgoing view's isEnabled) and
		 * cleared in completeTransition; enterNewState passes it to show().
		 */
		public boolean transitionPending;

		/**
		 * Locks the outgoing view and then forgets it; in StateViewBase the lock also destroys
		 * child views when destroy is true. Does nothing when no exit view is held. Runs both when
		 * the awaited completion arrives and when a new out-transition replaces one that has not
		 * finished.
		 */
		public void clearExitView(boolean destroy) {
			if (this.exitView != null) {
				this.exitView.setLocked(destroy);
				this.exitView = null;
				this.nonce = -1;
			}
		}

		/**
		 * Acts only when the out-transition was marked pending. params and the pending mark go to
		 * the enter view once and are then dropped. If the enter view does not flag the previous state, input on the
		 * next state is switched back on, undoing the block set in enterNewState.
		 */
		public void completeTransition(StateMachine machine) {
			if (this.transitionPending) {
				// In StateViewBase, setValue marks the enter view active, stores the params and
				// posts onTransitionComplete(previousStateId, false).
				this.enterView.setValue(this.previousStateId, this.params, false);
				this.params = null;
				this.transitionPending = false;
				if (this.enterView.hasFlag(this.previousStateId)) {
					this.enterView.removeItem(this.previousStateId);
				}
				else {
					this.nextState.setCanProcessInput(true);
					// Without an in-animation to end it, the in-transition is complete now (show()
					// left the reset out while this transition was pending).
					this.enterView.reset();
				}
			}
		}
	}

	/**
	 * Supplies the input executor that runs every queued stack change, and the back-press handler
	 * that popState consults.
	 */
	private ComponentProvider context;
	private StateFactory stateFactory;

	/**
	 * States below the current one, with the bottom at index 0 and the top at the end; the current
	 * state itself is held in currentState, not in this list.
	 */
	List<StateBase> stateStack = new ArrayList<StateBase>();
	/**
	 * searchType values for popStateToCategory and popStateToAnyCategory: FIRST_EQUAL pops back to
	 * the nearest state in the category, FIRST_DIFFERENT to the nearest state outside it.
	 */
	public static final int POP_TYPE_FIRST_EQUAL = 1212;
	public static final int POP_TYPE_FIRST_DIFFERENT = 2424;

	private StateBase currentState;
	private StateDebugListener listener;
	/**
	 * Listeners that receive messages reaching the general delivery path of dispatchEvent; guarded
	 * by their own monitor, not by lock.
	 */
	List<StateMessageListener> observers = new ArrayList<StateMessageListener>();
	/**
	 * Single monitor for currentState, stateStack, pendingParams and transition; Java monitors are
	 * reentrant, so the queued runnables can call the synchronized helpers while holding it.
	 */
	private final Object lock = new Object();

	private TransitionState transition = new TransitionState();
	/**
	 * States marked through putPendingParams; popState tears such states down and skips them, and
	 * the popStateTo* loops remove their entries as they clean states up.
	 */
	private Map<StateBase, Object> pendingParams = new HashMap<StateBase, Object>();

	public StateMachine(ComponentProvider context, StateFactory stateFactory) {
		this.context = context;
		this.stateFactory = stateFactory;
	}

	public void setListener(StateDebugListener listener) {
		this.listener = listener;
	}

	public StateDebugListener getListener() {
		return this.listener;
	}

	/**
	 * Queues a push. When it runs, a request for the current state's own id does nothing and the
	 * params are dropped. Otherwise the state from createState becomes current, and the old
	 * current is stacked and left without destroy, so it is paused rather than removed. The call
	 * returns before any of this happens.
	 */
	public void pushState(final int stateId, final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] push - currentState: " + getCurrentState() + " nextState: " + stateId);
					}
					if ((currentState == null) || (currentState.getStateId() != stateId)) {
						StateBase state = StateMachine.this.createState(stateId);
						if (currentState != null) {
							// Stacked before the change, so while the new state enters,
							// getPreviousStateId returns the id of the state it covers.
							stateStack.add(currentState);
						}
						if (MvcLog.logger.traceEnabled) {
							Logging.log("[StateMachine] perform push " + state);
						}
						changeStateImpl(state, params, false);
					}
				}
			}
		});
	}

	/** Callers' names: open = push, replace = change, get = find, active = contained. */
	public void openState(int stateId, Object params) {
		pushState(stateId, params);
	}

	public void replaceState(int stateId, Object params) {
		changeState(stateId, params);
	}

	public StateBase getState(int stateId) {
		return findStateById(stateId);
	}

	public boolean isStateActive(int stateId) {
		return containsStateId(stateId);
	}

	/** More callers' names: enter = push, leave = change (the current state is replaced), has = contained. */
	public void enterState(int stateId, Object params) {
		pushState(stateId, params);
	}

	public void leaveState(int stateId, Object params) {
		changeState(stateId, params);
	}

	public boolean hasState(int stateId) {
		return containsStateId(stateId);
	}

	/** The lobby's and the cheats' names: open = push, contains/isOpen = contained, closeTop = pop. */
	public void open(int stateId, Object params) {
		pushState(stateId, params);
	}

	/**
	 * Like the other push names, this only queues the change; the stack is unchanged when the call
	 * returns.
	 */
	public void navigateTo(int stateId, Object params) {
		pushState(stateId, params);
	}

	public boolean contains(int stateId) {
		return containsStateId(stateId);
	}

	public boolean isOpen(int stateId) {
		return containsStateId(stateId);
	}

	public void closeTop(Object params) {
		popState(params);
	}

	/**
	 * Checks the current state first, then the stack from top to bottom, so with duplicate ids the
	 * most recent instance wins; returns null when the id is absent.
	 */
	public StateBase findStateById(int stateId) {
		synchronized (lock) {
			if ((currentState != null) && (currentState.getStateId() == stateId)) {
				return currentState;
			}
			for (int i = stateStack.size() - 1; i >= 0; i--) {
				StateBase state = stateStack.get(i);
				if (state.getStateId() == stateId) {
					return state;
				}
			}
			return null;
		}
	}

	/**
	 * Returns null when the factory does; a state already attached to this machine is not attached
	 * again.
	 */
	private StateBase createState(int stateId) {
		StateBase state = stateFactory.createScreen(stateId);
		if ((state != null) && (state.getStateMachine() != this))
			state.attach(this);
		return state;
	}

	/**
	 * Queues a back step: the top of the stack becomes current and the old current is destroyed,
	 * with stacked states that have pending params torn down and skipped on the way. With nothing
	 * left, the back-press handler may cancel the step; otherwise the current state is removed
	 * with no successor and finishActivity receives its id.
	 */
	public void popState(final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					StateBase s = getCurrentState();
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] popState - currentState: " + s);
					}
					// Captured before the pop so the back-press handler and finishActivity get the
					// id of the state being left, or -1 when there is none.
					int currentId = s != null ? s.getStateId() : -1;
					StateBase next = StateMachine.this.popStack();
					// drop states that have pending params
					while (pendingParams.containsKey(next)) {
						// Read after popStack, so this is the id of the state now on top of the
						// stack, passed on as the next id.
						int nextId = getPreviousStateId();
						// In StateViewBase isEmpty() reports the active flag, so only a view that
						// is still active is locked with destroy here.
						if (next.getStateView().isEmpty()) {
							next.getStateView().setLocked(true);
							next.openVideoLimitWarning(nextId);
						}
						next.onRemove(nextId);
						pendingParams.remove(next);
						next = StateMachine.this.popStack();
					}
					boolean stackEmptied = false;
					BackPressHandler events = context.getEvents();
					if (next == null) {
						// A handler returning false cancels the step and the current state stays;
						// with no handler the pop goes ahead.
						if ((events != null) && (!events.onBackPressed(currentId))) {
							return;
						}
						stackEmptied = true;
					}
					// When next is null, this takes the no-successor path: the current state is
					// paused, locked with destroy and removed, and currentState becomes null.
					changeStateImpl(next, params, true);
					// Runs after the change, so the activity finishes only once the last state has
					// been removed.
					if (stackEmptied && (events != null))
						events.finishActivity(currentId);
				}
			}
		});
	}

	/**
	 * Marks a state so that a later popState skips it instead of returning to it; a repeated call
	 * for the same state overwrites the stored params.
	 */
	public <C extends ComponentProvider> void putPendingParams(StateBase state, Object params) {
		synchronized (this.lock) {
			this.pendingParams.put(state, params);
		}
	}

	/**
	 * Queues a replace: the current state is left with destroy, so it is removed, and the new
	 * state takes its place without touching the stack. As in pushState, a request for the current
	 * id does nothing.
	 */
	public void changeState(final int stateId, final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] changeState - currentState: " + getCurrentState() + " nextState: " + stateId);
					}
					if ((currentState == null) || (currentState.getStateId() != stateId)) {
						StateBase state = StateMachine.this.createState(stateId);
						if (MvcLog.logger.traceEnabled) {
							Logging.log("[StateMachine] perform change - currentState: " + getCurrentState() + " nextState: " + state);
						}
						changeStateImpl(state, params, true);
					}
				}
			}
		});
	}

	/**
	 * Leaving must come first: performOutTransition records transition fields that enterNewState
	 * reads (transitionPending for show), and enterNewState overwrites currentState, which
	 * leaveCurrentState still needs.
	 */
	private void changeStateImpl(StateBase state, Object params, boolean destroy) {
		synchronized (this.lock) {
			if (MvcLog.logger.traceEnabled) {
				Logging.log("[StateMachine] changeStateImpl - currentState: " + getCurrentState() + " nextState: " + state);
			}

			leaveCurrentState(state, destroy);
			enterNewState(state, params);
		}
	}

	/**
	 * Starts a deferred out-transition when either destroy is true or both states share a
	 * category, and the outgoing view also reports hasItem for the next id. The view then gets a
	 * fresh nonce through setState and must report it to onTransitionOutComplete, which locks it.
	 * Returns whether that happened; nextState is recorded in every case.
	 */
	private boolean performOutTransition(StateView sv, StateBase nextState, boolean destroy, boolean keepState) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[StateMachine] performOutTransition - currentState: " + getCurrentState() + " nextState: " + nextState);
		}

		boolean outTransition = false;

		// Drawn on every call but stored only when an out-transition starts.
		int nonce = IdGenerator.nextId();
		int nextStateId = nextState.getStateId();

		// The keepState parameter receives the same-category flag from leaveCurrentState. Example:
		// a push (destroy false) to a state of another category never starts an out-transition,
		// whatever hasItem says.
		if ((destroy) || (keepState)) {
			outTransition = sv.hasItem(nextStateId);
		}

		if (outTransition) {
			// Finishes any earlier out-transition first, so its view gets locked and its nonce
			// stops matching.
			this.transition.clearExitView(destroy);
			this.transition.previousStateId = this.currentState != null ? this.currentState.getStateId() : -1;
			this.transition.nonce = nonce;
			this.transition.transitionPending = sv.isEnabled(nextStateId);
			this.transition.exitView = this.currentState.getStateView();
			sv.setState(nextStateId, nonce, destroy);
		}

		this.transition.nextState = nextState;

		return outTransition;
	}

	/**
	 * Winds down currentState before nextState enters, and does nothing when there is no current
	 * state. With a successor, it enforces the category rule, may start an out-transition and
	 * pauses the state; the keepState branch then handles the lock, the warning and removal. With
	 * no successor, the state is paused, locked with destroy and removed at once, each callback
	 * receiving -1.
	 */
	private void leaveCurrentState(StateBase nextState, boolean destroy) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[StateMachine] leaveCurrentState - currentState: " + getCurrentState() + " nextState: " + nextState);
		}
		StateView nextSv = null;
		if (nextState != null) {
			nextSv = nextState.getStateView();
		}
		if (this.currentState != null)
			if (nextState != null) {
				StateView currentSv = this.currentState.getStateView();
				boolean nextStateIsDirty = (nextSv != null) ? nextSv.isDirty() : false;
				boolean nextStateIsSameCategory = this.currentState.getCategory() == nextState.getCategory();
				boolean currentStateIsDirty = (currentSv != null) ? currentSv.isDirty() : false;
				boolean sameDirtyness = nextStateIsDirty == currentStateIsDirty;

				// Rule: states sharing a category must agree on isDirty, reported as popup type.
				// Breaking it logs through Logging.fail and throws.
				if ((nextStateIsSameCategory) && (!sameDirtyness)) {
					String msg = "Two states in the same category must have the same popup type.\n";
					msg += "Current State\n----------------\n";
					msg += String.format(
							"Id: %d\nCategory: %d\nIs Popup: %d\n",
							this.currentState.getStateId(), this.currentState.getCategory(), currentSv.isDirty() ? 1 : 0);
					msg += "\nNext State\n----------------\n";
					msg += String.format(
							"Id: %d\nCategory: %d\nIs Popup: %d\n",
							nextState.getStateId(), nextState.getCategory(), nextSv.isDirty() ? 1 : 0);

					Logging.fail(msg);
					throw new IllegalArgumentException();
				}

				// Example: destroy=false, nextDirty=true, sameCategory=false gives !(true && true
				// && true) = false, and every other combination gives true. So keepState is false
				// only when a dirty state of another category is pushed; the current state is then
				// only paused, and its view stays unlocked underneath.
				boolean keepState = !((!destroy) && (nextStateIsDirty) && (!nextStateIsSameCategory));
				boolean transitionOut = performOutTransition(currentSv, nextState, destroy, nextStateIsSameCategory);

				int nextStateId = nextState.getStateId();
				this.currentState.onPause(nextStateId);

				if (keepState) {
					// While an out-transition runs, the lock is left to clearExitView when the
					// matching completion arrives.
					if (!transitionOut)
						this.currentState.getStateView().setLocked(destroy);
					this.currentState.openVideoLimitWarning(nextStateId);
					// Only a change or a pop removes the state; after a push it stays paused on
					// the stack.
					if (destroy)
						this.currentState.onRemove(nextStateId);
				}
			} else {
				// No successor: the state is removed outright and its view locked with destroy,
				// with -1 as the next id.
				this.currentState.onPause(-1);
				this.currentState.getStateView().setLocked(true);
				this.currentState.openVideoLimitWarning(-1);
				this.currentState.onRemove(-1);
			}
	}

	/**
	 * Makes state current and starts it, passing the previous current id, or -1 if there was none.
	 * For a null state, currentState becomes null, only a log line follows, and enterView keeps
	 * its old value.
	 */
	private void enterNewState(StateBase state, Object params) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[StateMachine] enterNewState - currentState: " + getCurrentState() + " nextState: " + state);
		}
		StateView sv = null;
		if (state != null) {
			sv = state.getStateView();
			this.transition.enterView = sv;
		}
		// Stored even for a null state; completeTransition hands these params to the enter view
		// and then drops them.
		this.transition.params = params;

		int previousStateId = -1;
		if (this.currentState != null) {
			previousStateId = this.currentState.getStateId();
		}
		this.currentState = state;
		if (this.currentState != null) {
			this.currentState.setPending(previousStateId, params);

			// In StateViewBase isEmpty() is the active flag. A view that was never activated or
			// has since been locked gets the full entry with input switched off. A view still
			// active, such as one left unlocked under a dirty state pushed from another category,
			// is only resumed.
			if ((sv == null) || (!sv.isEmpty())) {
				this.currentState.setCanProcessInput(false);
				this.currentState.onEnter2(previousStateId, params);
				// When transitionPending is true, input stays off until completeTransition runs
				// after the outgoing view reports completion.
				this.currentState.show(previousStateId, this.transition.transitionPending, params);
			} else {
				this.currentState.onResume2(previousStateId, params);
			}
		} else {
			LogFacade.info("New state is NULL.");
		}
	}

	/**
	 * Queues a pop back to the nearest stacked state that meets the searchType condition for
	 * category, removing each state passed on the way and destroying the current one. Nothing
	 * happens when there is no current state or the current state already meets the condition.
	 */
	public void popStateToCategory(final int category, final int searchType, final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					String stack = describeStack();
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] popStateToCategory - Stack: " + stack + " category: "
								+ category);
					}
					if (currentState == null) {
						return;
					}

					// The branches below treat any value other than POP_TYPE_FIRST_EQUAL as
					// POP_TYPE_FIRST_DIFFERENT.
					if (searchType != StateMachine.POP_TYPE_FIRST_DIFFERENT && searchType != StateMachine.POP_TYPE_FIRST_EQUAL) {
						Logging.fail("searchType must be either POP_TYPE_FIRST_EQUAL or POP_TYPE_FIRST_DIFFERENT");
					}

					if (searchType == StateMachine.POP_TYPE_FIRST_EQUAL) {
						// we requested to pop till the first equal category (POP_TYPE_FIRST_EQUAL)
						// if our current state belongs to that category do nothing.
						if (currentState.getCategory() == category) {
							return;
						}
					} else {
						// otherwise do nothing if our current state is of a different category
						if (currentState.getCategory() != category) {
							return;
						}
					}

					StateBase goBackTo = null;
					// Example: stack [A(cat 1), B(cat 2)], current C(cat 2), FIRST_DIFFERENT with
					// category 2. B is popped and removed, A differs and ends the loop, and
					// changeStateImpl moves from C to A with destroy.
					while (true) {
						StateBase nextState = StateMachine.this.popStack();
						if (nextState == null) {
							break;
						}

						boolean stop = false;
						if (searchType == StateMachine.POP_TYPE_FIRST_EQUAL) {
							stop = (nextState.getCategory() == category);
						} else {
							stop = (nextState.getCategory() != category);
						}

						goBackTo = nextState;
						if (stop) {
							break; // found what you are looking for is the next stack element.
						}

						// we have not found the state yet: we can clean this up.
						int nextStateId = getPreviousStateId();
						pendingParams.remove(nextState);

						if (nextState.getStateView().isEmpty()) {
							nextState.getStateView().setLocked(true);
							nextState.openVideoLimitWarning(nextStateId);
						}
						nextState.onRemove(nextStateId);
					}
					// Reached only with an empty stack, in which case the current state stays.
					if (null == goBackTo) {
						return;
					}
					// change to the state found, or to the last one popped
					changeStateImpl(goBackTo, params, true);
				}
			}
		});
	}

	/**
	 * Queues a pop back to the topmost stacked state with stateId, removing every state above it
	 * and destroying the current one. An unknown id is logged and ignored, and the current id does
	 * nothing.
	 */
	public void popStateToId(final int stateId, final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					String stack = describeStack();
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] popStateToCategory - Stack: " + stack + " stateId: "
								+ stateId);
					}

					// After this check passes and the current id has been ruled out, the stack
					// must hold stateId, so the loop below always stops on a match.
					if (!containsStateId(stateId)) {
						Logging.log("State with given id not found. Doing nothing");
						return;
					}

					if (currentState.getStateId() == stateId) {
						return; // already in the target state
					}

					StateBase goBackTo = null;
					while (true) {
						StateBase nextState = StateMachine.this.popStack();
						if (nextState == null) {
							break;
						}

						boolean stop = (nextState.getStateId() == stateId);

						goBackTo = nextState;
						if (stop) {
							break; // found what you are looking for is the next stack element.
						}

						// we have not found the state yet: we can clean this up.
						int nextStateId = getPreviousStateId();
						pendingParams.remove(nextState);

						if (nextState.getStateView().isEmpty()) {
							nextState.getStateView().setLocked(true);
							nextState.openVideoLimitWarning(nextStateId);
						}
						nextState.onRemove(nextStateId);
					}
					if (null == goBackTo) {
						return;
					}
					// change to the state found, or to the last one popped
					changeStateImpl(goBackTo, params, true);
				}
			}
		});
	}

	/**
	 * Builds a trace string from bottom to top, ending with the current state, e.g. "A > B > C"
	 * for stack [A, B] under current C; with no current state the text ends in " > ".
	 */
	private String describeStack() {
		if (stateStack == null)
			return "";
		StringBuilder builder = new StringBuilder();
		for (StateBase state : stateStack) {
			builder.append(state.getClass().getSimpleName());
			builder.append(" > ");
		}
		if (this.currentState != null) {
			builder.append(this.currentState.getClass().getSimpleName());
		}
		return builder.toString();
	}

	/**
	 * Returns true when nextState should stop the search: for POP_TYPE_FIRST_EQUAL when its
	 * category equals category, for any other searchType when it differs.
	 */
	private boolean isCategoryMismatch(StateBase nextState, int searchType, int category) {
		if (searchType == StateMachine.POP_TYPE_FIRST_EQUAL) {
			// stop at the first equal category
			if (nextState.getCategory() == category) {
				return true;
			}
		} else {
			// stop at the first different category
			if (nextState.getCategory() != category) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like popStateToCategory, except that a state stops the search as soon as it meets the
	 * searchType condition for any single entry of categoryList.
	 */
	public void popStateToAnyCategory(final int[] categoryList, final int searchType, final Object params) {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					String stack = describeStack();

					// Checked inside the queued runnable, so the exception is thrown on the input
					// executor, not to the caller.
					if ((categoryList == null) || (categoryList.length == 0)) {
						throw new IllegalArgumentException("you must provide a list of categories");
					}

					if (MvcLog.logger.traceEnabled) {
						String cats = "";
						for (int c : categoryList) {
							cats += String.valueOf(c);
							cats += ",";
						}
						Logging.log("[StateMachine] popStateToCategory - Stack: " + stack + " category: "
								+ cats);
					}
					if (searchType != StateMachine.POP_TYPE_FIRST_DIFFERENT && searchType != StateMachine.POP_TYPE_FIRST_EQUAL) {
						Logging.fail("searchType must be either POP_TYPE_FIRST_EQUAL or POP_TYPE_FIRST_DIFFERENT");
					}

					if (currentState == null) {
						return;
					}

					// first check if the current state is already in the given
					// category list. if yes than we are done.
					for (int i = 0; i < categoryList.length; i++) {
						int category = categoryList[i];
						// Example with POP_TYPE_FIRST_DIFFERENT, list {1, 2} and current category
						// 1: entry 1 gives false, entry 2 gives true, so the method returns here.
						boolean stop = isCategoryMismatch(currentState, searchType, category);
						if (stop == true) {
							return;
						}
					}
					StateBase nextState = null;
					StateBase goBackTo = null;
					boolean stop = false;
					// stop is recomputed for each popped state by the first list entry that
					// matches, and goBackTo follows the same rules as in popStateToCategory.
					while (!stop) {
						nextState = StateMachine.this.popStack();

						if (nextState == null) {
							break;
						}

						stop = false;
						for (int i = 0; i < categoryList.length; i++) {
							int category = categoryList[i];
							stop = isCategoryMismatch(nextState, searchType, category);
							if (stop == true) {
								break;
							}
						}

						goBackTo = nextState;
						if (stop) {
							break; // found what you are looking for is the next stack element.
						}

						// we have not found the state yet: we can clean this up.
						int nextStateId = getPreviousStateId();
						pendingParams.remove(nextState);

						if (nextState.getStateView().isEmpty()) {
							nextState.getStateView().setLocked(true);
							nextState.openVideoLimitWarning(nextStateId);
						}
						nextState.onRemove(nextStateId);
					}
					if (null == goBackTo) {
						return;
					}
					// change to the state found, or to the last one popped
					changeStateImpl(goBackTo, params, true);
				}
			}
		});
	}

	/**
	 * Removes and returns the top of the stack, or null when the stack is empty; every caller
	 * holds lock.
	 */
	private StateBase popStack() {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[StateMachine] pop - currentState: " + getCurrentState());
		}
		if (stateStack.size() > 0) {
			StateBase state = stateStack.get(stateStack.size() - 1);
			stateStack.remove(stateStack.size() - 1);
			return state;
		}

		return null;
	}

	/**
	 * Like popStack but leaves the stack unchanged; its caller holds lock.
	 */
	private StateBase peekStack() {
		if (stateStack.size() > 0) {
			return stateStack.get(stateStack.size() - 1);
		}
		return null;
	}

	/**
	 * Id of the state on top of the stack, or -1 when it is empty; the pop loops read it after
	 * each pop, so it names the state that would be revealed next.
	 */
	public int getPreviousStateId() {
		synchronized (this.lock) {
			int previousStateId = -1;
			StateBase top = peekStack();
			if (top != null) {
				previousStateId = top.getStateId();
			}

			return previousStateId;
		}
	}

	/**
	 * Delivers a message under lock. While the current state's openChallengesInformation() is
	 * false, a StateAndHandlersSignal queues a pop out of the current category, and a
	 * StateAndHandlersMessage only calls getSessionInfo(); while it is true, those two kinds go to
	 * the current state alone. Any other message goes to the current state, then, for broadcasts,
	 * to each stacked state, then to observers. With no current state, nothing is delivered.
	 */
	public void dispatchEvent(StateMessage message) {
		synchronized (lock) {
			if (this.currentState != null) {
				if (!this.currentState.openChallengesInformation()) {
					if ((message instanceof StateAndHandlersSignal)) {
						int category = this.currentState.getCategory();
						// Example: a current state of category 3 pops back to the nearest stacked
						// state whose category is not 3.
						popStateToCategory(category, StateMachine.POP_TYPE_FIRST_DIFFERENT, null);
						return;
					}
					if ((message instanceof StateAndHandlersMessage)) {
						this.currentState.getSessionInfo();
						return;
					}
				} else if ((message instanceof StateAndHandlersSignal) || (message instanceof StateAndHandlersMessage)) {
					this.currentState.handleEvent(message);
					return;
				}
			}

			if (this.currentState != null) {
				// Copied before handleEvent, so later changes to stateStack do not alter which
				// states receive the broadcast.
				List<StateBase> stack = new ArrayList<StateBase>(this.stateStack);
				this.currentState.handleEvent(message);
				// a broadcast is also delivered to every stacked state
				if (message.getType() == StateMessage.MESSAGE_TYPE_BROADCAST) {
					for (int i = stack.size() - 1; i >= 0; i--)
						stack.get(i).handleEvent(message);
				}
				// The copy, taken under the observers monitor, lets a listener register or
				// unregister during onEvent without disturbing this loop.
				List<StateMessageListener> observersCopy;
				synchronized (this.observers) {
					observersCopy = new ArrayList<StateMessageListener>(this.observers);
				}
				int count = observersCopy.size();
				for (int i = 0; i < count; i++) {
					StateMessageListener o = observersCopy.get(i);
					if (o != null) {
						o.onEvent(message);
					}
				}
			}
		}
	}

	public StateBase getCurrentState() {
		synchronized (lock) {
			return currentState;
		}
	}

	/**
	 * Matches by id only, so a different instance with the same id also counts; null gives false.
	 */
	public boolean containsState(StateBase state) {
		if (state != null) {
			int nextStateId = state.getStateId();
			return containsStateId(nextStateId);
		}
		return false;
	}

	public boolean containsStateId(int stateId) {
		synchronized (lock) {
			if ((currentState != null) && (currentState.getStateId() == stateId)) {
				return true;
			}

			for (int i = 0; i < this.stateStack.size(); i++) {
				StateBase s = this.stateStack.get(i);

				if (s.getStateId() == stateId) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Same search as containsStateId, by category.
	 */
	public boolean containsCategory(int category) {
		synchronized (lock) {
			if ((currentState != null) && (currentState.getCategory() == category)) {
				return true;
			}

			for (int i = 0; i < this.stateStack.size(); i++) {
				StateBase s = this.stateStack.get(i);

				if (s.getCategory() == category) {
					return true;
				}
			}

			return false;
		}
	}

	public ComponentProvider getContext() {
		return this.context;
	}

	/**
	 * A listener already present by equals is not added twice, so it is told once per message.
	 */
	public void addObserver(StateMessageListener v) {
		synchronized (this.observers) {
			if (!this.observers.contains(v))
				this.observers.add(v);
		}
	}

	public void removeObserver(StateMessageListener v) {
		synchronized (this.observers) {
			this.observers.remove(v);
		}
	}

	/** Callers' names for {@link #addObserver} and {@link #removeObserver}. */
	public void register(StateMessageListener v) {
		addObserver(v);
	}

	public void unregister(StateMessageListener v) {
		removeObserver(v);
	}

	/**
	 * Queues a teardown of every state. The current state is paused and warned with the id of the
	 * stack top but not removed, and its view is locked only when it is non-null and isEmpty().
	 * Each stacked state is locked, warned and removed only when its view isEmpty(). currentState
	 * is then set to null directly, not through changeStateImpl, so no state is entered and
	 * transition stays as it was.
	 */
	public void popAllStates() {
		this.context.getInput().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (MvcLog.logger.traceEnabled) {
						Logging.log("[StateMachine] popAllStates - currentState: " + getCurrentState());
					}
					if (currentState != null) {
						int nextStateId = getPreviousStateId();
						currentState.onPause(nextStateId);
						StateView stateView = currentState.getStateView();
						if (stateView != null && stateView.isEmpty()) {
							stateView.setLocked(true);
						}
						currentState.openVideoLimitWarning(nextStateId);
					}
					StateBase nextState;
					while ((nextState = StateMachine.this.popStack()) != null) {
						int nextStateId = getPreviousStateId();
						if (nextState.getStateView().isEmpty()) {
							nextState.getStateView().setLocked(true);
							nextState.openVideoLimitWarning(nextStateId);
							nextState.onRemove(nextStateId);
						}
					}
					currentState = null;
				}
			}
		});
	}

	/**
	 * Called back by the outgoing view (StateViewBase forwards its own method here) with the nonce
	 * it received in setState. Only the id of the latest out-transition matches; other ids are
	 * ignored. A match locks the exit view and completes the enter side.
	 */
	public void onTransitionOutComplete(int transitionId, boolean destroy) {
		synchronized (this.lock) {
			if (MvcLog.logger.traceEnabled) {
				Logging.log("[StateMachine] transitionOutComplete - currentState: " + getCurrentState() + " nonce: " + transitionId);
			}
			if (transitionId == this.transition.nonce) {
				this.transition.clearExitView(destroy);
				this.transition.completeTransition(this);
			}
		}
	}

	/**
	 * Exposes the machine's own monitor, so outside code can hold it across several calls.
	 */
	public Object getLock() {
		return this.lock;
	}
}
