package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A state that owns a container of child views and a state view. It passes lifecycle callbacks on
 * to both, and it counts pending views before running post-create and resume.
 * Below the state's own members stand the names its callers and subclasses use for them; the hooks
 * onEnter, onLeave, onExit and onStop run inside the lifecycle calls of the state machine.
 */
public abstract class StateBase<C extends ComponentProvider> implements ListenerRegistry, StateMessageListener, CallbackSink {

	/**
	 * Passes every event on to {@link #onMessage}, which ignores it unless a subclass overrides it.
	 */
	@Override
	public void onEvent(StateMessage ev) {
		onMessage(ev);
	}

	/**
	 * Key under which prepare() asks the state view for the embedded root view.
	 */
	public static final int STATE_EMBEDDED_VIEW = -1;

	private StateMachine stateMachine;

	private StateView stateView;

	private boolean canProcessInput;

	private boolean modal;

	/**
	 * The id of this state
	 */
	private int stateId;

	/**
	 * The category of this state
	 */
	private int category;

	/**
	 * The state data
	 */
	private Object pendingData;
	/**
	 * Stays -1 until setPending() runs. onViewReady() passes it on as the "from" state.
	 */
	private int pendingStateId = -1;

	/**
	 * Set if the last {@link #show(int, boolean, Object)} call was neither modal nor for a state the state view already
	 * knew; the state view is then reset once all pending views are ready.
	 */
	private boolean resumeOnFinish;

	/**
	 * The component provider this state belongs to.
	 */
	private C context;

	/**
	 * Our children
	 */
	private ViewStateContainer<C> views;

	/**
	 * Serves as both counter and lock. countPendingViews() and onViewReady() synchronize on it, so
	 * a recount cannot interleave with a decrement.
	 */
	private final AtomicInteger pendingViewCount;

    public StateBase(int stateId, int category, C context) {
        this.stateId = stateId;
        this.category = category;
        this.context = context;
        this.views = new ViewStateContainer<C>(this);
        this.pendingViewCount = new AtomicInteger(0);
    }
	/**
	 * Sets the state machine this state is attached to and triggers {@link #prepare()}.
	 * 
	 * @param machine
	 */
	public final void attach(StateMachine machine) {
		this.stateMachine = machine;

		// The machine is set before prepare() runs, so overrides may use getViewFactory().
		prepare();
	}

	/**
	 * Prepares the state: creates the state view and adds its embedded root view, if there is one.
	 */
	protected void prepare() {
		// Creates the state view first, because putItem below dereferences it.
		trackUserData();

		// Get root item, then process as a normal item container
		ControllerFacade view = stateView.putItem(STATE_EMBEDDED_VIEW, null);
		if (view != null) {
			addView(view);
		}
	}

	public void trackUserData() {
		// Built once and then reused. onRemove() clears it, so the next call builds a new one.
		if (stateView == null) {
			stateView = getNotifier().getStyles().createStateView(this);
		}
	}

	/**
	 * Adds a view to the current view container.
	 * 
	 * @param view
	 */
	protected void addView(ControllerFacade view) {
		views.setView(view);
	}

	/**
	 * Gets all attached views.
	 * 
	 * @return a collection of all views
	 */
	public ViewStateContainer<C> openGeneralTerms() {
		return views;
	}

	/**
	 * Gets a specific view
	 * 
	 * @param id
	 */
	public ViewStateContainer<?> getView(int id) {
		return views.findStateNode(id);
	}

	public int getStyles() {
		return stateId;
	}

	public StateMachine getViewFactory() {
		return stateMachine;
	}

	public StateView getLayout() {
		return stateView;
	}

	/**
	 * Adds a new state change listener
	 * 
	 * @param listener
	 *            the listener
	 */
	@Override
	public void addListener(StateListener listener) {
		views.addListener(listener);
	}

	/**
	 * Adds a new callback
	 * 
	 * @param callback
	 *            the callback
	 */
	@Override
	public void add2(Cancelable callback) {
		views.add2(callback);
	}

	protected void addChild(StateNode child) {
		views.addChild(child);
	}

	/** The name callers use for {@link #addChild(StateNode)} when the child is a view controller. */
	protected void addView(StateNode child) {
		addChild(child);
	}

	public List<StateNode> getEvents() {
		return views != null ? views.getChildren() : null;
	}

	public int getInput() {
		return category;
	}

	public void show(int stateId, boolean modal, Object data) {

		StateView stateView = getLayout();
		// The state view must be non-null here. After onRemove() it stays null until
		// trackUserData() runs again.
		countPendingViews(stateView);

		boolean hasAssigned = stateView.hasFlag(stateId);
		// The reset after all views are ready happens only for a non-modal show of a state the
		// state view does not know yet.
		resumeOnFinish = modal == false && !hasAssigned;

		stateView.setValue(stateId, data, modal);
	}

	void countPendingViews(StateView stateView) {
		synchronized (pendingViewCount) {
			// Recounted from zero on every show, so a count left over from an earlier show is
			// dropped.
			pendingViewCount.set(0);

			for (ValuePair<Integer, ControllerFacade> view : stateView.getEntries()) {
				ControllerFacade pendingDestroy = stateView.putItem(view.first, view.second);
				// Only views that putItem returns and that report ready are counted. onViewReady()
				// expects one call per counted view.
				if (pendingDestroy != null && pendingDestroy.isReady()) {
					pendingViewCount.incrementAndGet();
				}
			}
		}
	}

	public final void onViewReady(int stateId) {
		synchronized (pendingViewCount) {
			// Fires only on the call that brings the count to exactly zero. With a count of 2, the
			// second call fires; a third call reaches -1 and does not fire.
			if (pendingViewCount.decrementAndGet() == 0) {
				// Post-create always runs before resume, and both get the values stored by
				// setPending().
				onPostCreateView(getPendingStateId(), getPendingData());
				onResume2(getPendingStateId(), getPendingData());

				if (resumeOnFinish) {
					StateView stateView = getLayout();
					if (stateView != null) {
						stateView.reset();
					}
				}
			}
		}
	}

	/**
	 * Called once all pending views of this state have been created.
	 * 
	 * @param fromState
	 *            the state that invoked this instance
	 * @param data
	 *            optional custom data
	 */
	public void onPostCreateView(int fromState, Object data) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onPostCreateView - currentState: " + this.toString() + " previousStateId: "
			        + fromState);
		}

		views.onPostCreateView(fromState, data);
	}

	public void onInTransitionComplete(int fromState, Object data) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onInTransitionComplete - currentState: " + this.toString() + " previousStateId: "
			        + fromState);
		}
		// Input is enabled only once the incoming transition completes. openNotificationReminder()
		// turns it off again when this state is not current.
		setCanProcessInput(true);

		// Propagate event to all child views
		if (views != null) {
			views.onInTransitionComplete(fromState, data);
		}
	}

	public void onEnter2(int fromState, Object data) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onEnter - currentState: " + this.toString() + " previousStateId: " + fromState);
		}

		// Notify debug listener
		if (stateMachine != null) {
			if (stateMachine.getListener() != null) {
				stateMachine.getListener().onEnter(this.getClass().getSimpleName(), getStyles(), data, fromState);
			}
		}

		// Propagate event to all child views
		views.onEnter(fromState, data);
		onEnter(fromState, data);
	}

	public void setCanProcessInput(boolean process) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] setCanProcessInput - currentState: " + this.toString() + " process: " + process);
		}
		canProcessInput = process;
	}

	public void onResume2(int fromState, Object data) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onResume - currentState: " + this.toString() + " previousStateId: " + fromState);
		}
		// Notify debug listener
		if (stateMachine != null) {
			if (stateMachine.getListener() != null) {
				stateMachine.getListener().onResume(this.getClass().getSimpleName(), getStyles(), data, fromState);
			}
		}

		// Propagate event to all child views
		views.onResume2(fromState, data);
		onExit(fromState, data);
	}

	public void openVideoLimitWarning(int toState) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onLeave - currentState: " + this.toString() + " nextStateId: " + toState);
		}
		// Notify debug listener
		if (stateMachine != null) {
			if (stateMachine.getListener() != null) {
				stateMachine.getListener().onLeave(this.getClass().getSimpleName(), getStyles(), toState);
			}
		}

		// Propagate event to all child views
		views.onLeave(toState);
		onLeave(toState);
		onExit(toState);
	}

	public void onRemove(int toState) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onRemove - currentState: " + this.toString() + " nextStateId: " + toState);
		}
		// Notify debug listener
		if (stateMachine != null) {
			if (stateMachine.getListener() != null) {
				stateMachine.getListener().onRemove(this.getClass().getSimpleName(), getStyles(), toState);
			}
		}

		// Propagate event to all child views
		views.onRemove(toState);

		// Dropping the state view makes the next trackUserData() create a fresh one.
		pendingData = null;
		stateView = null;
	}

	/**
	 * Returns {@code true} if this state is the current state of the attached state machine.
	 * 
	 * @return
	 */
	public boolean getTimeline() {
		StateMachine sm = getViewFactory();
		if (sm == null) {
			return false;
		}

		StateBase<?> current = sm.getCurrentState();
		if (current == null) {
			return false;
		}

		// States are compared by id rather than identity, so another instance with the same id
		// also counts as current.
		return (current.getStyles() == getStyles());
	}

	/**
	 * Returns {@code true} if this state is the current state and accepts input.
	 * 
	 * @return
	 */
	public boolean openVideoAd() {
		return getTimeline() && canProcessInput;
	}

	/**
	 * Called when this state is paused; notifies the debug listener and all child views.
	 * 
	 * @param toState
	 */

	public void onPause(int toState) {
		if (MvcLog.logger.traceEnabled) {
			Logging.log("[State] onPause - currentState: " + this.toString() + " nextStateId: " + toState);
		}

		// Notify debug listener
		if (stateMachine != null) {
			if (stateMachine.getListener() != null) {
				stateMachine.getListener().onPause(this.getClass().getSimpleName(), getStyles(), toState);
			}
		}

		// Propagate event to all child views
		views.onPause(toState);
		onStop(toState);
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}
	
	public boolean openChallengesInformation() {
		return modal;
	}
	
	public void getSessionInfo() {
		// Same as openNotificationReminder() with no data.
		openNotificationReminder(null);
	}

	public void openNotificationReminder(final Object data) {
		// The work is scheduled on the provider's input instead of running inline. It decides
		// while holding the machine lock.
		getNotifier().getInput().schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (getViewFactory().getLock()) {
					// A current state is popped with the data. Otherwise this state stops taking
					// input, and the data is parked with the machine for it.
					if (getTimeline()) {
						getViewFactory().popState(data);
					} else {
						setCanProcessInput(false);
						getViewFactory().putPendingParams(StateBase.this, data);
					}
				}
			}
		});
	}

	@Override
	public String toString() {
		return "State [name=" + getClass().getSimpleName() + ", _id=" + stateId + ", _category=" + category + ", _modal=" + modal + "]";
	}

	/**
	 * Looks up a String value from the timeline of the component provider.
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return getNotifier().getTimeline().getString(key);
	}

	/**
	 * Sets the current state data and state id.
	 * 
	 * @param stateId
	 *            the id of the state that invoked this
	 * @param params
	 *            the state data
	 */
	public void setPending(int stateId, Object params) {
		pendingData = params;
		pendingStateId = stateId;
	}

	/** Gets the current state data
	 * @return*/
	protected final Object getPendingData() {
		return pendingData;
	}

	/** Gets the current state id
	 * @return*/
	protected final int getPendingStateId() {
		return pendingStateId;
	}

	public C getNotifier() {
		return context;
	}

    public int getStateId() {
        return getStyles();
    }

    public int getCategory() {
        return getInput();
    }

    public StateMachine getStateMachine() {
        return getViewFactory();
    }

    public StateView getStateView() {
        return getLayout();
    }

    public void handleEvent(StateMessage message) {
        onEvent(message);
    }

    /** The name widgets use to hand an event to the state they belong to. */
    public void post(StateMessage message) {
        handleEvent(message);
    }

    /** True while this is the current state of its machine. */
    public boolean isActive() {
        return getTimeline();
    }

    /** Leaves this state: pops it when current, else marks it to be skipped. */
    public void close() {
        getSessionInfo();
    }

    public void closePopup() {
        getSessionInfo();
    }

    public void closeState() {
        getSessionInfo();
    }

    /** Leaves this state as {@link #close()} does, handing data to the state below. */
    public void closeWithResult(Object data) {
        openNotificationReminder(data);
    }

    /** The popups' names for {@link #close()} and {@link #closeWithResult}. */
    public void dismiss() {
        close();
    }

    public void dismiss(Object result) {
        closeWithResult(result);
    }

    public void finish() {
        close();
    }

    public C getContext() {
        return getNotifier();
    }

    public C getController() {
        return getNotifier();
    }

    public C getApp() {
        return getNotifier();
    }

    public C getGameContext() {
        return getNotifier();
    }

    public C getScreenContext() {
        return getNotifier();
    }

    public C getApplication() {
        return getNotifier();
    }

    public C getAppController() {
        return getNotifier();
    }

    public StateMachine getStateManager() {
        return getViewFactory();
    }

    public ViewStateContainer<C> getUi() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getView() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getViewProvider() {
        return openGeneralTerms();
    }

    /** Events reach a state through {@link #handleEvent}, then {@link #onEvent}, which passes them on to this hook. */
    public void onMessage(StateMessage message) {
    }

    /** A message no one handled (an unhandled back press): the state leaves as a non-modal one would. */
    public void onUnhandledMessage() {
        getSessionInfo();
    }

    public ViewStateContainer<C> getViewState() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getViewStateContainer() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getScreen() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getPopupView() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> getViewController() {
        return openGeneralTerms();
    }

    public ViewStateContainer<C> viewNode() {
        return openGeneralTerms();
    }

    public ObservableSource getViewContainer() {
        return openGeneralTerms().getNavigator();
    }

    public String localize(String key) {
        return getString(key);
    }

    public String translate(String key) {
        return getString(key);
    }

    /** Runs on entering, after the state's views were told. */
    public void onEnter(int fromState, Object data) {
    }

    /** Run on leaving, after the state's views were told. */
    public void onLeave(int toState) {
    }

    public void onExit(int toState) {
    }

    /** Runs on resuming, after the state's views were told. */
    public void onExit(int fromState, Object data) {
    }

    /** Runs on pausing, after the state's views were told. */
    public void onStop(int toState) {
    }
}
