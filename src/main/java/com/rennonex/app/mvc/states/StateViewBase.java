/*
 * Base StateView that holds its state, the state machine and the state's task scheduler through
 * weak references, so the view does not keep them alive. setValue and setLocked change the active
 * flag at once and post the subclass hooks onTransitionComplete and onTransitionOut to the
 * scheduler. reset posts the state's onInTransitionComplete with the previous id and params from
 * the last setValue. Child views are created lazily for each (id, facade) key and destroyed when
 * the view is locked with destroy.
 */
package com.rennonex.app.mvc.states;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.ControllerFacade;
import unnamed.StateView;
import unnamed.StateBase;
import unnamed.ValuePair;
import unnamed.TaskScheduler;

public abstract class StateViewBase implements StateView {
	private WeakReference<StateBase> stateRef;
	private int previousStateId;
	private Object params;
	protected boolean active;
	protected boolean popup;
	protected Map<ValuePair<Integer, ControllerFacade>, ControllerFacade> childViews = new LinkedHashMap<ValuePair<Integer, ControllerFacade>, ControllerFacade>();
	protected final Set<ControllerFacade> attachedViews = new HashSet<ControllerFacade>();

	private final WeakReference<StateMachine> machineRef;
	private final WeakReference<TaskScheduler> taskRunnerRef;

	public StateViewBase(StateBase state, boolean popup) {
		setState(state);
		// With a null state both references stay null, so runOnTaskRunner drops every posted task
		// and getMachine returns null.
		this.machineRef = state != null ? new WeakReference<StateMachine>(state.getStateMachine()) : null;
		this.taskRunnerRef = state != null ? new WeakReference<TaskScheduler>(state.getNotifier().getInput()) : null;
		this.popup = popup;
	}

	abstract protected void onTransitionOut();

	@Override
	public void setState(int state, int previousStateId, boolean transitionPending) {

	}

	/**
	 * Returns the existing child for (id, facade), or else creates one through the state's view
	 * factory. Returns null when the state has been collected or the factory gives null; nothing
	 * is stored then, so a later call tries again.
	 */
	@Override
	public ControllerFacade putItem(int id, ControllerFacade mvcFacade) {
		ValuePair<Integer, ControllerFacade> key = new ValuePair<Integer, ControllerFacade>(id, mvcFacade);
		if (!this.childViews.containsKey(key)) {
			StateBase state = getState();
			if (state != null) {
				ControllerFacade view = state.getNotifier().getViewFactory().createView(state, id, mvcFacade);
				onChildAttached(id, view);
				putChildView(key, view);

				return view;
			}

			return null;
		}

		return this.childViews.get(key);
	}

	protected void onChildAttached(int id, ControllerFacade child) {

	}

	abstract protected void onTransitionComplete(int previousStateId, boolean animated);

	public void putChildView(ValuePair<Integer, ControllerFacade> key, ControllerFacade view) {
		if (view != null) {
			view.setIndex(key.first.intValue());
			this.childViews.put(key, view);
			view.setEnabled(true);
		}
	}

	@Override
	public boolean hasFlag(int id) {
		return false;
	}

	@Override
	public Set<ValuePair<Integer, ControllerFacade>> getEntries() {
		return this.childViews.keySet();
	}

	@Override
	public void removeItem(int id) {

	}

	/**
	 * With this default, StateMachine.performOutTransition never starts an out-transition, so the
	 * machine locks this view directly.
	 */
	@Override
	public boolean hasItem(int stateId) {
		return false;
	}

	@Override
	public boolean isEnabled(int stateId) {
		return false;
	}

	@Override
	public void setValue(final int previousStateId, final Object params, final boolean animated) {
		this.active = true;
		this.params = params;
		this.previousStateId = previousStateId;
		runOnTaskRunner(new Runnable() {
			public void run() {
				onTransitionComplete(previousStateId, animated);
			}
		});
	}

	@Override
	public void setLocked(final boolean destroy) {
		this.active = false;
		runOnTaskRunner(new Runnable() {
			public void run() {
				onTransitionOut();
				if (destroy) {
					destroyChildViews();
				}
			}
		});
	}

	protected void setState(StateBase state) {
		this.stateRef = new WeakReference<StateBase>(state);
	}

	public StateBase getState() {
		return this.stateRef.get();
	}

	@Override
	public boolean isDirty() {
		return this.popup;
	}

	/**
	 * Reports the active flag, which is true from setValue until the next setLocked.
	 */
	@Override
	public boolean isEmpty() {
		return this.active;
	}

	public StateMachine getMachine() {
		return this.machineRef != null ? this.machineRef.get() : null;
	}

	public void back() {
		reset();
	}

	/**
	 * Subclasses pass the second argument they received in setState(int, int, boolean), which
	 * StateMachine fills with its nonce; the machine ignores any other value.
	 */
	public void onTransitionOutComplete(int id, boolean destroy) {
		StateMachine machine = getMachine();
		if (machine != null)
			machine.onTransitionOutComplete(id, destroy);
	}

	@Override
	public final void reset() {
		final StateBase state = getState();
		if (state == null)
			return;

		// Captured now, so the posted callback gets the values from the last setValue even if they
		// change before it runs.
		final int id = this.previousStateId;
		final Object params = this.params;
		runOnTaskRunner(new Runnable() {
			public void run() {
				state.onInTransitionComplete(id, params);
			}
		});
	}

	/**
	 * Skips the task without notice when no scheduler is held or the scheduler has been collected.
	 */
	private void runOnTaskRunner(Runnable p) {
		TaskScheduler taskRunner = (this.taskRunnerRef != null) && (this.taskRunnerRef.get() != null) ? this.taskRunnerRef.get() : null;
		if (taskRunner == null)
			return;
		taskRunner.execute(p);
	}

	@Override
	public String toString() {
		StateBase stateBase = this.stateRef != null ? this.stateRef.get() : null;
		String stateDescription = stateBase != null ? stateBase.toString() : "null";

		return getClass().getSimpleName() + " [_state=" + stateDescription + ", " + "_previousStateId=" + this.previousStateId + ", " + "_params="+ this.params + "]";
	}

	public void addView(ControllerFacade view) {
		this.attachedViews.add(view);
	}

	/**
	 * Removes children keyed by an attached view, then children keyed by those removed children,
	 * and so on until a pass removes nothing. Example: attached {F}, children (1,F)→V1, (2,V1)→V2,
	 * (3,X)→V3: the first pass removes V1, the second V2, and the third finds none, so V3 stays.
	 * Removed views are not refreshed.
	 */
	protected void releaseViews() {
		Set<ControllerFacade> views = this.attachedViews;
		while (true) {
			Set<ControllerFacade> uselessViews = new HashSet<ControllerFacade>();
			Iterator<ValuePair<Integer, ControllerFacade>> iter = this.childViews.keySet().iterator();
			while (iter.hasNext()) {
				ValuePair<Integer, ControllerFacade> entry = iter.next();
				if ((entry == null) || (!views.contains(entry.second))) {
					continue;
				}

				ControllerFacade view = this.childViews.get(entry);
				uselessViews.add(view);
				iter.remove();
			}

			if (uselessViews.isEmpty()) {
				break;
			}

			views = uselessViews;
		}

		this.attachedViews.clear();
	}

	/**
	 * Runs on the scheduler from setLocked(true); refresh() is called on each child before the map
	 * is emptied.
	 */
	protected void destroyChildViews() {
		for (ControllerFacade view : this.childViews.values()) {
			view.refresh();
		}
		this.childViews.clear();
	}
}
